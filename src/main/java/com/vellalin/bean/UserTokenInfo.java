package com.vellalin.bean;

/**
 * The token info of the logged-in user, as a platform adapter gives it; the default adapter has
 * none.
 */
public class UserTokenInfo {
}
