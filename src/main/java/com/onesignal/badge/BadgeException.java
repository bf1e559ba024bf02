package com.onesignal.badge;

public class BadgeException extends Exception {
}
