package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's handler types. */
public interface e {

  /**
   * Gets the client's reply extras: "resultCode" is RESULT_OK (success), RESULT_CANCELED (cancel,
   * also when the reply has none) or another code (error, told by "error").
   */
  interface a_2 {
    void a(Bundle response);
  }
}
