/*
 * Posts the request body to the gateway on its own thread, turns the numeric reply into a message
 * on AFT's result form and offers to name an unknown recipient. It then clears AFT's sending flag,
 * which stops ProgressAnimator, and flashes or vibrates if the settings ask for it.
 */
import javax.microedition.lcdui.Display;

public final class SendTask extends Thread {

    String data;
    Display disp;
    String recipient;

    private final AFT parent;

    public SendTask(AFT par, Display d, String requestData,
            String num) {
        parent = par;
        data = requestData;
        disp = d;
        recipient = num;
    }

    public final void run() {
        // The gateway URL comes from the application property, with a built-in default when it is
        // absent.
        String url = parent.getAppProperty("AFT-Gateway-URL");
        String result = AFT.postRequest(url != null ? url : "https://sms-gateway.example/sendsms.aspx", data);

        String resultText;
        try {
            // Known codes map to fixed texts; any other number is read as the count of messages
            // left and also clears the message box. A non-numeric reply, such as the error text
            // from postRequest, falls to the catch.
            int i = Integer.parseInt(result);
            if (i == -3) {
                resultText = "\nThere was a problem sending your message. Insufficient Messages left";
            } else if (i == -1) {
                resultText = "\nThere was a problem sending your message. Invalid acccount";
            } else if (i == -4) {
                resultText = "\nThere was a problem sending your message. 959 number does not exist";
            } else if (i == 999) {
                resultText = "\nMessage sent.";
            } else if (result.indexOf("Server Unavailable") != -1 || i == -2) {
                resultText = "\nServer Unavailable";
            } else {
                resultText = "\nMessage sent." + "\nYou have " + i + " messages left";
                parent.messageBox.setString("");
            }
        } catch (Exception ex) {
            resultText = "\nThere was a problem sending your message.";
        }
        parent.resultForm.deleteAll();
        parent.resultForm.append(resultText + "\n\n");
        parent.recipientNameField.setString("");
        // nameForNumber gives back the number itself when no contact matches, so the name box is
        // offered only for unknown recipients.
        if (parent.contactStore.nameForNumber(recipient).equals(recipient)) {
            parent.resultForm.append(parent.recipientNameField);
            parent.resultForm.append("Enter recipient's name in box above. Name will be automatically saved\n\n");
        }
        parent.resultForm.append("Sent using account: <" + ((Account) parent.accounts.elementAt(parent.defaultAccountIndex)).accountName + ">");
        disp.setCurrent(parent.resultForm);
        parent.sending = false;

        if (parent.flashAfterSend) {
            disp.flashBacklight(500);

        }

        if (parent.vibrateAfterSend) {
            disp.vibrate(300);
        }
    }
}
