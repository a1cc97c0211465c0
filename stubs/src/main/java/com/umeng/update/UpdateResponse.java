// Stand-in for Umeng's UpdateResponse: the update an update check found; here no check ever finds one.
package com.umeng.update;

public class UpdateResponse {
}
