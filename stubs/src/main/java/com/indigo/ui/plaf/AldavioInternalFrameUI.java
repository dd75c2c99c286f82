/*
 * Stand-in for a UI delegate of the client application, which ResourceDownloader preloads.
 */
package com.indigo.ui.plaf;

import javax.swing.plaf.basic.BasicInternalFrameUI;

public class AldavioInternalFrameUI extends BasicInternalFrameUI {
    public AldavioInternalFrameUI(javax.swing.JInternalFrame frame) {
        super(frame);
    }
}
