/*
 * Stand-in for a UI delegate of the client application, which ResourceDownloader preloads.
 */
package com.indigo.ui.plaf;

import javax.swing.plaf.basic.BasicComboBoxUI;

public class SteppedComboBoxUI extends BasicComboBoxUI {}
