// Stand-in for Fast Android Networking (not served by any registry here); see README.
package com.androidnetworking.common;

public enum Priority {
    HIGH
}
