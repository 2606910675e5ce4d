/*
 * A SAXException subtype whose toString returns a fixed label.
 */
package app.track2;

import org.xml.sax.SAXException;

public final class GpxTerminationException extends SAXException
{
  @Override
  public final String toString()
  {
    return "GPX Termination Exception";
  }
}
