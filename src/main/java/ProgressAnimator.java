/*
 * Animates the sending screen's progress image on its own thread, cycling AFT's five frames every
 * 250 milliseconds while AFT's sending flag stays true; SendTask clears that flag to end the loop.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

public final class ProgressAnimator extends Thread {
    int frame;
    private final AFT parent;

    public ProgressAnimator(AFT p, Form s) {
	this.parent = p;
        frame = 0;
    }

    public final void run() {
	parent.sending = true;

        while (parent.sending) {
            try {
                if (frame == 0) {
                    parent.progressItem.setImage(parent.frame0);

                } else if (frame == 1) {
                    parent.progressItem.setImage(parent.frame1);
                } else if (frame == 2) {
                    parent.progressItem.setImage(parent.frame2);
                } else if (frame == 3) {
                    parent.progressItem.setImage(parent.frame3);

                } else if (frame == 4) {
                    parent.progressItem.setImage(parent.frame4);
                }

                // Frame numbers wrap from 4 back to 0, and the thread sleeps between frames.
                frame = frame == 4 ? 0 : frame + 1;
                sleep(250);
            } catch (Exception ex) {
            }
        }
    }
}
