/*
 * Holds one platform record as a plain serializable bean: numeric ids, a set of URLs, display
 * names, support contacts, two integer timestamps and a message port. Every property has a getter
 * and setter that read or write the field directly with no checks, so callers fill it field by
 * field and read it back the same way. The game URLs and picture path start as empty strings,
 * while the other text fields start as null and the numeric ones as zero.
 */
package com.belvotia.util;

import java.io.Serializable;

/**
 * 网游平台信息
 * 
 */
public class GameTerraceInfor implements Serializable {

    /**
     * Fixed version number for Java serialization; keeping it unchanged lets previously serialized
     * instances still deserialize after compatible field changes.
     */
    private static final long serialVersionUID = 3950022395953162901L;
    private int id;// 本条数据的id
    private int pid;// 平台标识pid
    /**
     * Unlike the game URLs this has no default, so it stays null until set.
     */
    private String p_app_url;
    private String p_pay_url;// 充值地址

    private String p_message_url;// 消息地址
    private String p_name_english;// 平台英文名字
    private String p_name;// 平台名字
    private String p_icon_name;
    /**
     * The g, l, x, h and more game URLs all share the empty-string default, so the getter of an
     * unset one returns "" rather than null.
     */
    private String p_game_g_url = "";// 游戏地址
    private String p_game_l_url = "";
    private String p_game_x_url = "";
    private String p_game_h_url = "";
    private String p_game_more_url = "";// 更多游戏地址
    private String p_kf_qq;// 客服QQ
    private String p_kf_tel; // 客服电话
    /**
     * Both timestamps are stored as int, so any value passed in must fit the 32-bit signed range.
     */
    private int create_time;// 创建时间
    private int update_time;// 修改时间
    /**
     * Integer port stored alongside p_message_url; it stays zero until set.
     */
    private int p_message_port;
    private String p_pic_path = "";// 平台图片路径

    public String getP_pic_path() {
        return p_pic_path;
    }

    public void setP_pic_path(String p_pic_path) {
        this.p_pic_path = p_pic_path;
    }

    public String getP_game_g_url() {
        return p_game_g_url;
    }

    /**
     * Setters store the value as given, including null, which replaces the empty-string default.
     */
    public void setP_game_g_url(String p_game_g_url) {
        this.p_game_g_url = p_game_g_url;
    }

    public String getP_game_l_url() {
        return p_game_l_url;
    }

    public void setP_game_l_url(String p_game_l_url) {
        this.p_game_l_url = p_game_l_url;
    }

    public String getP_game_x_url() {
        return p_game_x_url;
    }

    public void setP_game_x_url(String p_game_x_url) {
        this.p_game_x_url = p_game_x_url;
    }

    public String getP_game_h_url() {
        return p_game_h_url;
    }

    public void setP_game_h_url(String p_game_h_url) {
        this.p_game_h_url = p_game_h_url;
    }

    public String getP_game_more_url() {
        return p_game_more_url;
    }

    public void setP_game_more_url(String p_game_more_url) {
        this.p_game_more_url = p_game_more_url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getP_app_url() {
        return p_app_url;
    }

    public void setP_app_url(String p_app_url) {
        this.p_app_url = p_app_url;
    }

    public String getP_pay_url() {
        return p_pay_url;
    }

    public void setP_pay_url(String p_pay_url) {
        this.p_pay_url = p_pay_url;
    }

    public String getP_message_url() {
        return p_message_url;
    }

    public void setP_message_url(String p_message_url) {
        this.p_message_url = p_message_url;
    }

    public String getP_name() {
        return p_name;
    }

    public void setP_name(String p_name) {
        this.p_name = p_name;
    }

    public String getP_name_english() {
        return p_name_english;
    }

    public void setP_name_english(String p_name_english) {
        this.p_name_english = p_name_english;
    }

    public String getP_icon_name() {
        return p_icon_name;
    }

    public void setP_icon_name(String p_icon_name) {
        this.p_icon_name = p_icon_name;
    }

    public String getP_kf_qq() {
        return p_kf_qq;
    }

    public void setP_kf_qq(String p_kf_qq) {
        this.p_kf_qq = p_kf_qq;
    }

    public String getP_kf_tel() {
        return p_kf_tel;
    }

    public void setP_kf_tel(String p_kf_tel) {
        this.p_kf_tel = p_kf_tel;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(int update_time) {
        this.update_time = update_time;
    }

    public int getP_message_port() {
        return p_message_port;
    }

    public void setP_message_port(int p_message_port) {
        this.p_message_port = p_message_port;
    }
}
