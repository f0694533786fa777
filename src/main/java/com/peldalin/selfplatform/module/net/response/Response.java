package com.peldalin.selfplatform.module.net.response;

/**
 * 回参 (ResponseXml 所含); 本应用不读其字段
 */
public class Response {

}
