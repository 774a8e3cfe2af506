package com.tencent.android.tpush;

/** Stand-in for the Tencent XG push SDK (not served): the receivers take it and read nothing. */
public class XGPushShowedResult {
}
