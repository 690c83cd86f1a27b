package com.pellarel.genifejden.util;

// Only declared as a field type by the screens; none of its members is used.
public class SystemUiHider {
}
