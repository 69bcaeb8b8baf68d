package com.velvora.are.bm;

import com.velvora.are.AREExceptionMessage_zh;

/**
 * The ARES18xx texts of BizException: they stand in AREExceptionMessage_zh under the same codes.
 */
public class BizExceptionMessage_zh extends AREExceptionMessage_zh {
}
