/*
 * Stand-in for a UI delegate of the client application, which ResourceDownloader preloads.
 */
package com.indigo.ui.plaf;

import javax.swing.plaf.basic.BasicListUI;

public class PopupListUI extends BasicListUI {}
