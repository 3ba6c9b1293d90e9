/*
 * Saved canvas files go to one fixed folder under external storage, computed once when the class
 * loads.
 */
package com.solvodex.sz.nfcpaperanys.draw;

import android.os.Environment;

public class Constant {
    /**
     * Folder for saved canvas files; DrawingMainActivity creates it when the editor opens.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getPath() + "/nfcpaperanys/";
}
