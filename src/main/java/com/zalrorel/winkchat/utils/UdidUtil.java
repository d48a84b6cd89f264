/*
 * Resolves one device identifier and caches it in UDID_ID for the life of the process. getUdid
 * tries, in order, the static cache, the value SPUtil holds under "winkchat"/"udid", a MAC address
 * (Wi-Fi info, then sysfs through getMac), phone identifiers from getPhoneSign, and finally
 * getUUID. MAC and phone values are hashed with MD5.getStringMD5, while a getUUID result is used
 * as is. Each value resolved on a first call is written back by saveUDID to shared preferences and
 * to the win/d file under external storage, which getUUID reads first.
 */
package com.zalrorel.winkchat.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.UUID;

/**
 * 获取 Unique Identifier
 *
 */
public class UdidUtil {

    /**
     * An empty string means not yet resolved; setting it to "" again makes the next getUdid call
     * run the whole lookup and save again.
     */
    public static String UDID_ID = "";

    public static String getUdid(Context context) {
        if ("".equals(UDID_ID)) {
            String oldUdid = SPUtil.readString("winkchat", "udid");
            if (!TextUtils.isEmpty(oldUdid)) {
                UDID_ID = oldUdid;
                UdidUtil.saveUDID(context, UDID_ID);
                return UDID_ID;
            }

            //获得手机mac地址
            WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            // The fixed value compared here and the empty string both count as no usable address,
            // so sysfs is tried; a null address skips getMac and getPhoneSign and ends in getUUID
            // below.
            if (macAddress != null && (macAddress.equals("02:00:00:00:00:00") || macAddress.equals(""))) {
                macAddress = getMac();
            }

            // Only an empty result falls through to phone identifiers; if getPhoneSign also
            // returns "", the isEmpty check below takes the getUUID path.
            if (macAddress != null && macAddress.equals("")) {
                macAddress = getPhoneSign(context);
            }

            if (TextUtils.isEmpty(macAddress)) {
                UDID_ID = getUUID(context);
            } else {
                UDID_ID = MD5.getStringMD5(macAddress);
            }
            UdidUtil.saveUDID(context, UDID_ID);
        }
        Log.d("UdidUtil-", UDID_ID);
        return UDID_ID;
    }

    /**
     * Takes the first line of the wlan0 address, read through a shell process, else the eth0
     * address upper-cased and cut to 17 characters, the length of "AA:BB:CC:DD:EE:FF"; mac starts
     * as "" and only non-null values replace it, so failures return "" and never null.
     */
    public static String getMac() {

        String mac = "";
        try {
            //执行 shell 命令读取 wlan0 地址
            Process pro = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pro.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            String line = "";
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    mac = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mac == null || "".equals(mac)) {
            try {
                // A file holding fewer than 17 characters makes substring throw; the catch logs it
                // and mac stays "".
                mac = FileUtil.loadFileAsString("/sys/class/net/eth0/address")
                        .toUpperCase().substring(0, 17);
            } catch (Exception io) {
                LogUtil.e("lllttt", "UdidUtil.getMac 74 : " + io);
            }
        }
        return mac;
    }

    /**
     * The "imei" or "sn" prefix keeps a device id and a SIM serial with the same digits apart; ""
     * comes back below Android M, without READ_PHONE_STATE, when both values are empty, or on any
     * exception.
     */
    public static String getPhoneSign(Context context) {
        StringBuilder deviceId = new StringBuilder();
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return "";
                }
                {
                    String imei = tm.getDeviceId();
                    if (!TextUtils.isEmpty(imei)) {
                        deviceId.append("imei").append(imei);
                        return deviceId.toString();
                    }

                    String sn = tm.getSimSerialNumber();
                    if (!TextUtils.isEmpty(sn)) {
                        deviceId.append("sn").append(sn);
                        return deviceId.toString();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Checks the "winkchat" preferences, then the file saveUDID writes, then makes a random UUID;
     * nothing is saved here, so a random result stays stable only because getUdid passes it to
     * saveUDID.
     */
    public static String getUUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("winkchat", 0);
        String uuid = "";

        if (sp != null) {
            uuid = sp.getString("udid", "");
            if ("".equals(uuid) || TextUtils.isEmpty(uuid)) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                File uudiFile = new File(sdCardDir, "/win/d");
                try {
                    uuid = FileUtil.loadFileAsString(uudiFile);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if ("".equals(uuid) || TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
        }

        return uuid;
    }

    public static void saveUDID(Context context, String udid) {
        SharedPreferences sp = context.getSharedPreferences("winkchat", 0);
        // commit writes synchronously, so the preference is on disk before the external file copy
        // is made.
        sp.edit().putString("udid", udid).commit();

        File sdCardDir = Environment.getExternalStorageDirectory();
        File winDir = new File(sdCardDir, "/win/");
        if (!winDir.exists()) {
            winDir.mkdir();
        }

        File uudiFile = new File(sdCardDir, "/win/d");
        FileUtil.writeTxtToFile(uudiFile, udid);
    }

}
