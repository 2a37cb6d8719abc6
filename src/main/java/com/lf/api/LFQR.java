/*
 * Parses a scanned QR code URI into a typed result that carries isProd and, for two of the three
 * result types, the host as domain. extractLfcode requires query parameter t to equal c in any
 * case, then picks the type from which other parameters are present, and throws
 * UnsupportedEquipmentException when none fit.
 */
package com.lf.api;

import android.net.Uri;
import android.util.Base64;

import com.lf.api.exceptions.UnsupportedEquipmentException;

class LFQR {
    public boolean isProd;
    public String  domain;



    static  LFQR extractLfcode(String qrResult) throws UnsupportedEquipmentException{

        // Any occurrence of vtqa anywhere in the raw text marks the result as non-production.
        boolean isQa  =qrResult.contains("vtqa");
        Uri  uri = Uri.parse(qrResult);

        boolean isCardio = false;


            // isHierarchical is checked first because getQueryParameter throws on opaque URIs such
            // as mailto:x.
            isCardio = (uri.isHierarchical() && uri.getQueryParameter("t")!=null && uri.getQueryParameter("t").toLowerCase().equals("c"));



        if (!isCardio)
            throw new UnsupportedEquipmentException();

        String bodySerial = uri.getQueryParameter("l");
        String securityId = uri.getQueryParameter("x");
        String  mac = uri.getQueryParameter("a");
        String discoverStuff = uri.getQueryParameter("r");
        String online = uri.getQueryParameter("c");
        LFQR retValue;
        // Any one of l, x, c or a selects the Discover login; otherwise r is tried, then s.
        if (bodySerial == null && securityId ==null && online ==null && mac ==null){


           if (discoverStuff ==null){

               String bellusStuff = uri.getQueryParameter("s");
               if (bellusStuff ==null)
                   throw new UnsupportedEquipmentException();

               LFQRBellusLoginInfo bellusInfo = new LFQRBellusLoginInfo();
               bellusInfo.domain=uri.getHost();
               bellusInfo.isProd  =!isQa;
               bellusInfo.serial =bellusStuff;

               retValue=bellusInfo;
           }else {
               LFQRDiscoverResult discoverInfo = new LFQRDiscoverResult();
               discoverInfo.isProd  =!isQa;
               // Malformed Base64 in r throws IllegalArgumentException out of this method.
               discoverInfo.qrResultString=new String(Base64.decode(discoverStuff,Base64.NO_WRAP));
               retValue=discoverInfo;
           }


        }else {
            LFDiscoverLoginInfo Discoverinfo = new LFDiscoverLoginInfo();
            Discoverinfo.isProd=!isQa;
            Discoverinfo.domain=uri.getHost();
            Discoverinfo.bluetoothClassicMac  =mac;

            Discoverinfo.securityId = securityId;
            Discoverinfo.bodySerial = bodySerial;
            // Only the exact text 1 counts as online; a missing c parameter gives false.
            Discoverinfo.isOnline = (online !=null) && online.equals("1");
            retValue=Discoverinfo;
        }
        return retValue;
    }


}
