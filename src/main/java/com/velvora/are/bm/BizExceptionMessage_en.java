package com.velvora.are.bm;

import com.velvora.are.AREExceptionMessage_en;

/**
 * The ARES18xx texts of BizException: they stand in AREExceptionMessage_en under the same codes.
 */
public class BizExceptionMessage_en extends AREExceptionMessage_en {
}
