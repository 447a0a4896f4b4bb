/*
 * Models a user's account state: a VIP record, profile details, an entrance string and a list of
 * MusicComboBean, held through plain getters and setters. The nested static classes carry the
 * parts. VipInfoBean.getVipDescription is the one piece of logic: it turns the vip level,
 * expireDay, the remind flag and endDate into a single status string read from app resources
 * through MusicTools. Only on its end-date branch does it format endDate with Utils, using
 * AppContextHolder.context.
 */
package com.meizu.media.music.data.bean;

import com.meizu.media.common.utils.Utils;
import com.meizu.media.music.constants.AppContextHolder;
import com.meizu.media.music.util.MusicTools;
import com.ruiwei.media.music.R;

import java.util.List;

public class UserInfoBean {

    private VipInfoBean vip = null;
    private DetailInfoBean userInfo = null;
    private String entrance = null;
    private List<MusicComboBean> avaliableCombos = null;

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public VipInfoBean getVip() {
        return vip;
    }

    public void setVip(VipInfoBean vip) {
        this.vip = vip;
    }

    public DetailInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(DetailInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public List<MusicComboBean> getAvaliableCombos() {
        return avaliableCombos;
    }

    public void setAvaliableCombos(List<MusicComboBean> avaliableCombos) {
        this.avaliableCombos = avaliableCombos;
    }

    public static class VipInfoBean {
        /**
         * Level codes for vip. getVipDescription treats 3 and above as active membership, 2 as
         * expired and 0 as none, and returns no text for 1.
         */
        public static final int VIP_NONE = 0;
        public static final int VIP_DOWNLOAD_DRM = 1;
        public static final int VIP_EXPIRED = 2;
        public static final int VIP_NORMAL = 3;
        public static final int VIP_SENIOR = 4;
        private int vip = 0;
        private long startDate;
        private long endDate;
        private List<Right> right;
        private boolean remind;
        /**
         * -1 marks a count that was never set. It fails both the equals-0 test and the 1-to-6 test
         * in getVipDescription, so an unset value falls through to the remind and date branches.
         */
        private int expireDay = -1;
        private int needCacheRule;

        public int getExpireDay() {
            return expireDay;
        }

        public void setExpireDay(int expireDay) {
            this.expireDay = expireDay;
        }

        public int getNeedCacheRule() {
            return needCacheRule;
        }

        public void setNeedCacheRule(int needCacheRule) {
            this.needCacheRule = needCacheRule;
        }

        public int getVip() {
            return vip;
        }

        public void setVip(int vip) {
            this.vip = vip;
        }

        public void setStartDate(long startDate) {
            this.startDate = startDate;
        }

        public long getStartDate() {
            return startDate;
        }

        public void setEndDate(long endDate) {
            this.endDate = endDate;
        }

        public long getEndDate() {
            return endDate;
        }

        public void setRight(List<Right> right) {
            this.right = right;
        }

        public List<Right> getRight() {
            return right;
        }

        public void setRemind(boolean remind) {
            this.remind = remind;
        }

        public boolean isRemind() {
            return remind;
        }

        /**
         * Worked cases: vip 3 with expireDay 3 gives the will_expire_in_days plural for 3. vip 4
         * with expireDay 10, remind false and withExpireDate true gives valid_date_format with
         * endDate formatted. vip 2 with expireDay 30 gives the same text as no VIP. Returns null
         * for vip 1, for negative levels, and for levels above 4 when no expiry, remind or date
         * branch applies.
         */
        public String getVipDescription(boolean withExpireDate) {
            if (vip == VipInfoBean.VIP_NONE) {
                return MusicTools.getString(R.string.center_has_no_vip);
            } else if (vip == VipInfoBean.VIP_EXPIRED) {
                // When expireDay is 30 or more, an expired member gets the same text as a user
                // with no VIP. Below 30, including the -1 default, the member gets the expired
                // text.
                if (expireDay >= 30) {
                    return MusicTools.getString(R.string.center_has_no_vip);
                }
                return MusicTools.getString(R.string.music_vip_has_expired);
            } else if (vip > VipInfoBean.VIP_EXPIRED) {
                // Order matters: the day checks run before remind and the date, so a member with
                // expireDay from 0 to 6 gets a will_expire text even when withExpireDate is true.
                if (expireDay == 0) {
                    return MusicTools.getString(R.string.will_expire);
                } else if (expireDay > 0 && expireDay < 7) {
                    return MusicTools.getQuantityString(R.plurals.will_expire_in_days, expireDay, expireDay);
                } else if (remind) {
                    return MusicTools.getString(R.string.will_expire);
                } else if (withExpireDate) {
                    String formatDateStr = Utils.getDateString(AppContextHolder.context, endDate);
                    return MusicTools.getString(R.string.valid_date_format, formatDateStr);
                } else if (vip == VipInfoBean.VIP_NORMAL) {
                    return MusicTools.getString(R.string.list_section_memeber_title);
                } else if (vip == VipInfoBean.VIP_SENIOR ) {
                    return MusicTools.getString(R.string.list_section_memeber_title);
                }
                return null;
            }
            return null;
        }
    }

    /**
     * A content string and an integer style, both unset by default; VipInfoBean keeps a list of
     * these.
     */
    public static class Right {
        private String content;
        private int style;

        public void setStyle(int style) {
            this.style = style;
        }

        public int getStyle() {
            return style;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    /**
     * The profile part: icon and name strings that are null by default, plus two flags that
     * default to false.
     */
    public static class DetailInfoBean {
        private String userIcon = null;
        private String userName = null;
        private boolean agreementResult;
        private boolean autoRenew;

        public String getUserIcon() {
            return userIcon;
        }

        public void setUserIcon(String userIcon) {
            this.userIcon = userIcon;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setAgreementResult(boolean agreementResult) {
            this.agreementResult = agreementResult;
        }

        public boolean isAgreementResult() {
            return agreementResult;
        }

        public void setAutoRenew(boolean autoRenew) {
            this.autoRenew = autoRenew;
        }

        public boolean isAutoRenew() {
            return autoRenew;
        }
    }
}
