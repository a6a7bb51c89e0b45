/*
 * Holds fixed values as static constants that need no instance: a partner id, a receiving account
 * and two key strings for the payment code.
 */
package com.norromex.tencube.alipay;

public final class Keys {

  //合作身份者id
  public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
  //收款支付宝账号
  public static final String DEFAULT_SELLER = "seller@shop.example";

  public static final String PRIVATE = "";
  public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
}
