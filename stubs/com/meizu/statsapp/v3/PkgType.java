package com.meizu.statsapp.v3;

/**
 * Stand-in for the maker's usage-statistics SDK enum com.meizu.statsapp.v3.PkgType: the kind of
 * package that reports.
 */
public enum PkgType {
    APP
}
