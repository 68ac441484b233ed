/*
 * Relative paths into the web bundle for the tab screens and related entries. Every one loads the
 * same index.html and differs only in the page query parameter, e.g. page=person or page=loan.
 */
package com.velraria.nativeui.util;

/**
 * Pages of the tab screens, in the web bundle.
 */
public class Constant {
    public static final String MAIN_FRAGMENT_URL_PERSON = "_www/oa-app/index.html?page=person";
    public static final String MAIN_FRAGMENT_URL_MONKEY = "_www/oa-app/index.html?page=money";
    public static final String MAIN_FRAGMENT_URL_FINANCIAL = "_www/oa-app/index.html?page=financial";
    public static final String MAIN_FRAGMENT_URL_LOAN = "_www/oa-app/index.html?page=loan";
    public static final String MAIN_FRAGMENT_URL_CARD = "_www/oa-app/index.html?page=card";
    public static final String MINE_ACCOUNT_PREVIEW = "_www/oa-app/index.html?page=account";
    public static final String MINE_FINANCIAL_PRODUCTS = "_www/oa-app/index.html?page=products";
    public static final String MINE_TRANSFER_ACCOUNTS = "_www/oa-app/index.html?page=transfer";
    public static final String MINE_INCOME_DETAIL = "_www/oa-app/index.html?page=income";
    public static final String SECOND_FRAGMENT_URL = "_www/oa-app/index.html?page=second";
}
