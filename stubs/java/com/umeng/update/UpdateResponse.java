// Stand-in for Umeng update's UpdateResponse (an outside update service, not rebuilt): only the type.
package com.umeng.update;

public class UpdateResponse {
}
