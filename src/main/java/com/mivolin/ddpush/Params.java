/*
 * Holds shared push-service settings as public static fields that other code can read and
 * reassign, including a server host and two ports.
 */
package com.mivolin.ddpush;

/**
 * 参数设置
 */
public class Params {
    public static String DEFAULT_PRE_NAME = "defaultAccount";
    public static String DD_SERVER_IP = "push-server.example";//DDServer IP地址
    public static int DD_SERVER_PORT = 16966; //DDServer端口
    public static int DD_PUSH_PORT = 16999;   //DDServer推送消息端口
    public static String SENT_PKGS="sentPkgs";
    public static String RECEIVE_PKGS="receivePkgs";
}
