/*
 * Builds an AuthInfo by reading five keys from a JSON object through GsonHelper, so EntityParser
 * skips Gson's reflective mapping for this type.
 */
package com.bratelio.merchantandroidclient.entity.parser;

import com.google.gson.JsonElement;
import com.bratelio.merchantandroidclient.server.AuthInfo;

public class AuthInfoAdapter implements EntityParser.IPaserAdapter<AuthInfo> {
    @Override
    public AuthInfo initEntity(JsonElement jsonEle, Class clazz) {
        AuthInfo ret = new AuthInfo();
        ret.setTOKEN_ID(GsonHelper.getAsString(jsonEle.getAsJsonObject(), "TOKEN_ID"));
        ret.setTag(GsonHelper.getAsString(jsonEle.getAsJsonObject(), "tag"));
        ret.setISFIRST(GsonHelper.getAsInt(jsonEle.getAsJsonObject(), "ISFIRST"));
        ret.setMERC_ID(GsonHelper.getAsString(jsonEle.getAsJsonObject(), "MERC_ID"));
        ret.setInMno(GsonHelper.getAsString(jsonEle.getAsJsonObject(), "inMno"));
        return ret;
    }

    @Override
    public void afterEntityInit(JsonElement jsonEle, AuthInfo entity) {

    }
}
