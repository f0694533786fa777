package com.peldalin.selfplatform.module.net.response;

/**
 * 回参 Body 的父类
 */
public class Body {

}
