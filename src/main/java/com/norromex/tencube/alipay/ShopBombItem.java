/*
 * Pairs a count with a price in a small mutable holder whose public fields have no range checks.
 */
package com.norromex.tencube.alipay;

public class ShopBombItem {
  public int num;

  public double price;

  public ShopBombItem(int num, double price) {
    this.num = num;
    this.price = price;
  }
}
