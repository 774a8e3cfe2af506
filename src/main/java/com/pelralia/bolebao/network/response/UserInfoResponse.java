/*
 * Response carrying a user's nickname, avatar URL and a timestamp, plus the status fields.
 */
package com.pelralia.bolebao.network.response;

public class UserInfoResponse extends BaseResponse {

    /** 用户昵称 */
    public String nickname;
    /** 用户头像URL */
    public String avatarUrl;
    public long timestamp;
}
