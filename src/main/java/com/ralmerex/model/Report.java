package com.ralmerex.model;

/**
 * 店铺报表（店铺页只声明了这个类型的字段，没有用到成员）
 */
public class Report {
}
