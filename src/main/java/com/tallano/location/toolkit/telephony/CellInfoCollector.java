/*
 * Builds a list of CellInfo2 records for the cells the device sees, taking all radio data from a
 * TelephonyStatusMonitor. getAllCellInfo converts each platform CellInfo from the monitor with
 * convertCellInfo, drops records whose ids are unknown or unset, and skips records already in the
 * list by CellInfo2 equality. It then builds one extra record for the serving cell from the
 * monitor's GSM or CDMA view through fillCellRecord. That record is appended when it has a radio
 * type and is not already present. The class keeps no state, so each call queries the monitor
 * afresh.
 */
package com.tallano.location.toolkit.telephony;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.CellInfo2;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("MissingPermission") // 禁用权限警告
final public class CellInfoCollector {

    /**
     * Maps one platform CellInfo onto a CellInfo2 by its concrete class: GSM, LTE, CDMA, and WCDMA
     * on API 18 and up. A null input or any other subclass yields a record holding only its
     * constructor defaults, with no radio type set.
     */
    private static CellInfo2 convertCellInfo(CellInfo cellInfo) {
        CellInfo2 cr = new CellInfo2();

        // Below API 17, which brought cell info, an empty record is returned. It has no radio type
        // and cid 0, so getAllCellInfo filters it out.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return cr;
        }

        if (cellInfo != null) {
            if (cellInfo instanceof CellInfoGsm) {
                // gsm
                cr.radioType = "gsm";
                CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                CellIdentityGsm cellId = cellInfoGsm.getCellIdentity();
                CellSignalStrengthGsm css = cellInfoGsm.getCellSignalStrength();
                cr.signalStrength = css.getDbm();
                cr.mcc = cellId.getMcc();
                cr.mnc = cellId.getMnc();
                cr.lac = cellId.getLac();
                cr.cid = cellId.getCid();
            } else if (cellInfo instanceof CellInfoLte) {
                // lte
                cr.radioType = "lte";
                CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                CellIdentityLte cellId = cellInfoLte.getCellIdentity();
                CellSignalStrengthLte cssl = cellInfoLte.getCellSignalStrength();
                cr.signalStrength = cssl.getDbm();
                cr.mcc = cellId.getMcc();
                cr.mnc = cellId.getMnc();
                // LTE reuses the lac and cid slots: the tracking area code goes into lac and the
                // cell identity into cid.
                cr.lac = cellId.getTac();
                cr.cid = cellId.getCi();
            } else if (cellInfo instanceof CellInfoCdma) {
                // cdma
                cr.radioType = "cdma";
                CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                CellSignalStrengthCdma cssc = cellInfoCdma.getCellSignalStrength();
                cr.signalStrength = cssc.getDbm();
                CellIdentityCdma cellId = cellInfoCdma.getCellIdentity();
                // CDMA has no MCC/MNC here, so the system id is stored as mnc, the network id as
                // lac and the base station id as cid, while mcc keeps its default.
                cr.mnc = cellId.getSystemId();
                cr.lac = cellId.getNetworkId();
                cr.cid = cellId.getBasestationId();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                // wcdma
                cr.radioType = "wcdma";
                // This branch is gated on API 18 as well as the type, so CellInfoWcdma is only
                // referenced on API 18 and up.
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                CellSignalStrengthWcdma cssw = cellInfoWcdma.getCellSignalStrength();
                cr.signalStrength = cssw.getDbm();
                CellIdentityWcdma cellId = cellInfoWcdma.getCellIdentity();
                cr.mcc = cellId.getMcc();
                cr.mnc = cellId.getMnc();
                cr.lac = cellId.getLac();
                cr.cid = cellId.getCid();
            }
        }
        return cr;
    }

    /**
     * Fills cr in place from the monitor's serving-cell view, selected by getNetworkType: code 1
     * reads GsmNetwork, and codes 2 and 13 read CdmaNetwork. For any other code, or when the
     * matching getter returns null, cr is left untouched, and getAllCellInfo then sees no radio
     * type.
     */
    private static void fillCellRecord(TelephonyStatusMonitor telephonyStatusMonitor,
                                       CellInfo2 cr) {
        switch (telephonyStatusMonitor.getNetworkType()) {
            case 1: { // GSM
                final GsmNetwork gsm = telephonyStatusMonitor.getGsmNetwork();
                if (gsm != null) {
                    cr.radioType = "gsm";
                    cr.signalStrength = gsm.getSignalStrength();
                    cr.mcc = gsm.getMCC();
                    cr.mnc = gsm.getMNC();
                    cr.lac = gsm.getLAC();
                    cr.cid = gsm.getCellID();
                }
                break;
            }
            case 2: { // CDMA
                final CdmaNetwork cdma = telephonyStatusMonitor.getCdmaNetwork();
                if (cdma != null) {
                    cr.radioType = "cdma";
                    cr.signalStrength = cdma.getSignalStrength();
                    // mcc is set to the fixed value 460 rather than read from the network; SID,
                    // NID and cell id fill mnc, lac and cid.
                    cr.mcc = 460;
                    cr.mnc = cdma.getSID();
                    cr.lac = cdma.getNID();
                    cr.cid = cdma.getCellID();
                }
                break;
            }
            case 13: { // LTE
                final CdmaNetwork cdma = telephonyStatusMonitor.getCdmaNetwork();
                if (cdma != null) {
                    cr.radioType = "lte";
                    cr.signalStrength = cdma.getSignalStrength();
                    cr.mcc = 460;
                    cr.mnc = cdma.getSID();
                    cr.lac = cdma.getNID();
                    cr.cid = cdma.getCellID();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Returns the neighbour and serving cells as CellInfo2 records; the list may be empty but is
     * never null. Order follows the monitor's list, and the serving-cell record from
     * fillCellRecord comes last when it is added.
     */
    public static List<CellInfo2> getAllCellInfo(Context context,
                                                 TelephonyStatusMonitor telephonyStatusMonitor) {
        List<CellInfo2> list = new ArrayList<>();

        // The monitor may return null, for example without permission; then only the serving-cell
        // record can end up in the list.
        List<CellInfo> cellInfoList = telephonyStatusMonitor.getAllCellInfo(context);
        if (cellInfoList != null && cellInfoList.size() > 0) {
            for (CellInfo cellInfo : cellInfoList) {
                CellInfo2 cr = convertCellInfo(cellInfo);
                // A record is kept only if mcc, mnc and cid are not Integer.MAX_VALUE, cid is
                // non-zero, and at least one of mcc, mnc, lac is non-zero. For example, mcc 0, mnc
                // 0, lac 0, cid 5 is dropped, while mcc 310, mnc 0, lac 0, cid 5 is kept.
                if (cr != null && cr.mcc != Integer.MAX_VALUE && cr.mnc != Integer.MAX_VALUE
                        && cr.cid != 0 && cr.cid != Integer.MAX_VALUE && (cr.mcc != 0 || cr.mnc != 0 || cr.lac != 0)) {
                    // 不重复才添加
                    if (!list.contains(cr)) {
                        list.add(cr);
                    }
                }
            }
        }

        // 上面取到的 到底有没有主服务小区？ 可能没有
        // 那么 这个获取的就是 主服务小区
        CellInfo2 cr = new CellInfo2();
        fillCellRecord(telephonyStatusMonitor, cr);
        // The serving-cell record is appended unless the same cell already came from the list.
        if (!TextUtils.isEmpty(cr.radioType)
                && !"null".equals(cr.radioType) && !list.contains(cr)) {
            list.add(cr);
        }

        return list;
    }
}
