/*
 * Static entry points over SignatureTools and PackageUtil that judge whether the base service
 * package is present and usable. getMulInstallStatus compares the bundled core info, an expected
 * signature and version, with the installed service's version and signature. needUpdate reduces
 * that status to a yes or no.
 */
package com.tencent.qphone.base.helper;

import android.content.Context;
import android.content.pm.ServiceInfo;

import com.tencent.qphone.base.util.MulCoreInfo;
import com.tencent.qphone.base.util.PackageUtil;
import com.tencent.qphone.base.util.SignatureTools;

import java.io.IOException;

public class MulRpcProxyUtil {
    public static int getBaseSeviceVersion(Context context) {
    	return SignatureTools.getBaseSeviceVersion(context);
    }
    public static String getBaseServiceSign (Context context, ServiceInfo baseServiceInfo) throws IOException {
    	return SignatureTools.getBaseServiceSign(context, baseServiceInfo);
    }
    public static void updateBaseService(Context context) throws IOException{
        PackageUtil.updateBaseService(context);
    } 
    public static MulCoreInfo getMulCoreInfo(Context context) throws IOException{
    	return PackageUtil.getMulCoreInfo(context);
    }
    public static boolean needUpdate(Context context) throws IOException{
        int installStatus = getMulInstallStatus(context);
        // True only for not installed (1) or an older version (3). A signature mismatch (2) or
        // missing core info (4) gives false, so callers must handle those cases separately.
        return (installStatus == 1) ||
               (installStatus == 3);
    }
    // 0: installed and current, 1: base service not installed, 2: signature mismatch,
    // 3: installed version is older, 4: no core info available
    public static int getMulInstallStatus(Context context) throws IOException{
        int installStatus = 0;
        MulCoreInfo coreInfo = getMulCoreInfo(context);
        if(coreInfo==null)
            installStatus = 4;
        else {
            int baseServiceVersion = getBaseSeviceVersion(context);
            // If no matching service is found, installSign stays null, and the next check reports
            // status 1.
            ServiceInfo baseServiceInfo = SignatureTools.queryBaseService(context);
            String installSign = null;
            if(baseServiceInfo!=null)
                installSign = getBaseServiceSign(context, baseServiceInfo);
            // The checks run in order, so an absent service outranks a bad signature, which
            // outranks an old version. For example, a matching signature with core version 5 and
            // installed version 3 gives 3.
            if((-1 == baseServiceVersion) || (installSign == null)){
                installStatus = 1;
            }else if(!coreInfo.getSign().equals(installSign)){
                installStatus = 2;
            }else if(coreInfo.getVersion()>baseServiceVersion){
                installStatus = 3;
            }
        }
        return installStatus;
    }
}
