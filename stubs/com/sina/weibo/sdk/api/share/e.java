package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

/** Stand-in for the Weibo SDK's handler types. */
public interface e {

  /** Gets the client's response extras. */
  interface a_2 {
    void a(Bundle response);
  }
}
