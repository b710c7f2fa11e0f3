/*
 * Runnable that keeps an int code from construction and passes it to NABApi.runNabSync when run.
 */
package com.huawei.rcs.nab;

final class NABApi$5
  implements Runnable
{
  private int code;

  NABApi$5(int paramInt)
  {
    this.code = paramInt;
  }

  @Override
  public final void run()
  {
    NABApi.runNabSync(this.code);
  }
}
