/*
 * An Alert with no image that uses the device's default alert timeout.
 */
package gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class AlertFactory extends Alert {
    public AlertFactory(String title, String alertText,
            AlertType alertType) {
        super(title, alertText, null, alertType);
        setTimeout(this.getDefaultTimeout());
    }
}
