// Stand-in for mediastreamer2's ring test class: the app only uses it as a field type.
package org.mediastreamer2.test;

public class Ring {
}
