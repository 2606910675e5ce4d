/*
 * Builds and shows the login dialog. It creates a WebLoginCallback client pointed at the server
 * host on port 9667 with a 10000 timeout. It lays out a username field and a masked password
 * field, and wires buttons to listeners that receive those fields and the client. The dialog
 * cannot be cancelled, and in developer mode its title also gets a click listener.
 */
package com.cyratia.stracks;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyratia.share.activity.DeleteConfirmListener;

import app.dialog.DialogBuilder;
import app.handlers.ActionClickListener;
import app.handlers.CancelListener;
import app.handlers.ConfigClickListener2;
import app.handlers.DialogClickListener;
import app.handlers.TextUtil;
import app.handlers.WebLoginCallback;

import pellavan.TracksClient;

public abstract class sTracksAccount extends sTracksConfig {

    @Override
    public final void showLoginDialog(String str) {
        // The name falls back to defaultUserName and must end up non-null, because setSelection
        // reads its length.
        if (str == null) {
            str = this.defaultUserName;
        }
        TracksClient wbc = new WebLoginCallback(this, this, this.clientVersion, 1);
        wbc.host = this.serverHost;
        wbc.port = 9667;
        wbc.setTimeout(10000);
        DialogBuilder dialog = new DialogBuilder(this, "sTracks");
        dialog.animationRes = R.style.PopupAnimation;
        dialog.cancelable = false;
        View v = dialog.inflateView(R.layout.login_dialog);
        ((TextView) v.findViewById(R.id.login_text)).setText(this.loginLabel);
        EditText user = (EditText) v.findViewById(R.id.username);
        // 32 is InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
        user.setInputType(32);
        user.setText(str);
        user.requestFocus();
        // This puts the caret after the prefilled name.
        user.setSelection(str.length());
        ((TextView) v.findViewById(R.id.password_text)).setText(this.passwordLabel);
        EditText pass = (EditText) v.findViewById(R.id.password);
        pass.setText("");
        pass.setTransformationMethod(new PasswordTransformationMethod());
        ImageView show = (ImageView) v.findViewById(R.id.password_type_image);
        show.setClickable(true);
        // The eye image gets a listener that holds the password field.
        View.OnClickListener pwc = new ActionClickListener(pass, 0);

        show.setOnClickListener(pwc);
        if (sTracksRoot.developerMode) {
            dialog.titleClickListener = new ConfigClickListener2(this, user, pass, 0);
        }

        dialog.cancelListener = new CancelListener(1);
        // Login gets both fields and the client, and the second button is labelled with the
        // password label plus " ?".
        dialog.setSecondButton(this.loginButtonText, new DialogClickListener(this, user, pass, wbc, 0));
        dialog.setFirstButton(TextUtil.appendTwo(new StringBuilder(), this.passwordLabel, " ?"), new DeleteConfirmListener(this, user, 2));
        dialog.showDialog(false);
    }
}
