/*
 * Holds imuiserid with a nickname and an avatar, all strings.
 */
package com.lorretix.organization.model;

import java.io.Serializable;

public class ImUserModel implements Serializable {
    public String imuiserid;
    public String nickname;
    public String avatar;
}
