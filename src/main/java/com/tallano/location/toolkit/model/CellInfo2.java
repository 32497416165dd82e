/*
 * Holds one cell tower's identity (mcc, mnc, lac, cid) and radio type on top of CellBase, with a
 * check for the required parts and value equality over all five identity fields.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

public class CellInfo2 extends CellBase {
    public long mcc = 0;
    public long mnc = 0;
    public long lac = 0;
    public long cid = 0;
    public String radioType = "";
    public CellInfo2(){
    }
    //判断必选内容是否为空
    public boolean isEmpty() {
        // lac and cid are not checked here, so a cell with both still 0 counts as non-empty.
        if (TextUtils.isEmpty(this.radioType) || this.mcc == 0 || this.mnc == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        CellInfo2 cellInfo = (CellInfo2) obj;
        if (this.mcc == cellInfo.mcc && this.mnc == cellInfo.mnc && this.lac == cellInfo.lac && this.cid == cellInfo.cid && this.radioType.equals(cellInfo.radioType)) {
            return true;
        }
        return false;
    }
}
