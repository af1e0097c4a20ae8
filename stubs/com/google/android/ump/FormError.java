// Stand-in for Google's User Messaging Platform (user-messaging-platform, not served here): an
// error of the consent update or form.
package com.google.android.ump;

public class FormError {
}
