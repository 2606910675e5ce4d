/*
 * Makes two option check boxes exclusive, each bound to its own seek bar and label. Each box gets
 * its own listener, whose checkBox field is the other option's box. Checking a box unchecks the
 * other one, enables its own controls and disables the other option's controls. Unchecking only
 * disables its own controls. The kind 0 branch and the default branch run the same steps.
 */
package app.handlers;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

/*
 * Keeps two option check boxes exclusive: checking one unchecks the other,
 * enables its own seek bar and label and disables those of the other option.
 */
public final class CheckBoxToggleListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * Both switch branches do the same work, so the value does not change the behaviour.
     */
    public final int kind;

    public final CheckBox    checkBox;       // check box of the other option
    /**
     * seekBar and seekLabel belong to this listener's own box, and the last two fields belong to
     * the other option.
     */
    public final SeekBar     seekBar;
    public final TextView    seekLabel;
    public final SeekBar     otherSeekBar;
    public final TextView    otherLabel;

    public CheckBoxToggleListener(CheckBox cb, SeekBar bar, TextView label,
            SeekBar otherBar, TextView otherLabel, int kind) {
        this.kind        = kind;
        this.checkBox    = cb;
        this.seekBar     = bar;
        this.seekLabel   = label;
        this.otherSeekBar = otherBar;
        this.otherLabel  = otherLabel;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (kind) {
            case 0: {
                    // The state is read back from the button, which matches the checked argument.
                    boolean isChecked = button.isChecked();
                    SeekBar seek = seekBar;
                    TextView label = seekLabel;
                    if (isChecked) {
                        // If the other box carries the mirror listener, unchecking it runs that
                        // listener with false, which again disables the other option's controls.
                        checkBox.setChecked(false);
                        seek.setEnabled(true);
                        label.setEnabled(true);
                        otherSeekBar.setEnabled(false);
                        otherLabel.setEnabled(false);
                    } else {
                        // The other option is left as it is, so both options can end up unchecked
                        // with every control disabled.
                        seek.setEnabled(false);
                        label.setEnabled(false);
                    }
                    return;
            }
            default: {
                    boolean isChecked = button.isChecked();
                    SeekBar seek = seekBar;
                    TextView label = seekLabel;
                    if (isChecked) {
                        checkBox.setChecked(false);
                        seek.setEnabled(true);
                        label.setEnabled(true);
                        otherSeekBar.setEnabled(false);
                        otherLabel.setEnabled(false);
                    } else {
                        seek.setEnabled(false);
                        label.setEnabled(false);
                    }
                    return;
            }
        }
    }
}
