/*
 * Stand-in for the sign-in service's user (the passport service is not in this project).
 * searchHot takes one and reads nothing of it.
 */
package com.selnolix.passport.service;

public class UserInfo {
}
