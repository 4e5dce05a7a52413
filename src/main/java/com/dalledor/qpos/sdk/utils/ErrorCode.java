/*
 * Defines integer status codes for a Bluetooth card terminal SDK and maps each one to a Chinese
 * description through getErrorMessage. Non-negative codes are results from the terminal and its
 * security module, grouped in ranges such as 0x10 to 0x18 for self-check failures and 0xF0 to 0xFF
 * for request errors. The negative codes -1 to -7 cover local Bluetooth, parsing, parameter and
 * trade-type failures. Callers can pass any received code to getErrorMessage, and a code with no
 * matching case yields the generic unknown-error text.
 */
package com.dalledor.qpos.sdk.utils;

/**
 * 错误码
 */
public class ErrorCode {
    /**
     * 成功
     */
    public static final int SUCCESS = 0x00;
    /**
     * 指令超时
     */
    public static final int COMMAND_EXECUTE_TIMEOUT = 0x01;
    /**
     * 安全模块认证失败
     */
    public static final int AUTH_FAILURE = 0x02;
    /**
     * 安全模块上电失败或者不存在
     */
    public static final int ELECTRICITY_FAILURE = 0x03;
    /**
     * 安全模块操作失败
     */
    public static final int OPERATION_FAILURE = 0x04;
    /**
     * psamid没写入错误
     */
    public static final int PSAMID_DEFICIENCY_ERROR = 0x17;
    /**
     * 终端ID没写入错误
     */
    public static final int TERMINAL_DEFICIENCY_ERROR = 0x16;
    /**
     * 公私钥没有生成错误
     */
    public static final int KEY_DEFICIENCY_ERROR = 0x13;
    /**
     * 侵功能没有激活错误
     */
    public static final int NO_ACTIVATION_DEFICIENCY_ERROR = 0x14;
    /**
     * 用户取消刷卡错误
     */
    public static final int USER_EXIT = 0x0A;
    /**
     * MAC计算失败错误
     */
    public static final int MAC_FAILURE = 0x0B;
    /**
     * 加密错误
     */
    public static final int ENCRYPTION_FAILURE = 0x0C;
    /**
     * 数字信封验签错误
     */
    public static final int LETTER_ATTESTATION = 0x0D;
    /**
     * 自毁
     */
    public static final int SELF_DESTRUCTION = 0x0E;
    /**
     * 安全模块状态异常
     */
    public static final int EXCEPTION = 0x0F;

    /**
     * 校验和错误
     */
    public static final int CHECKSUM_ERROR = 0xFF;
    /**
     * 不能识别的包头错误
     */
    public static final int NOT_DISTINGUISH_HEADER = 0xF0;
    /**
     * 不能识别的主命令码错误
     */
    public static final int NOT_DISTINGUISH_COMMAND = 0xF1;
    /**
     * 不能识别的子命令码错误
     */
    public static final int NOT_DISTINGUISH_SUB_COMMAND = 0xF2;
    /**
     * 该版本不支持此指令错误
     */
    public static final int VERSION_NOT_COMMAND = 0xF3;
    /**
     * 随机数长度错误
     */
    public static final int RANDOM_LENGTH_ERROR = 0xF4;
    /**
     * 不支持的部件错误
     */
    public static final int NOT_SUPPORT_COMPONENTS = 0xf5;
    /**
     * 不支持的模式错误
     */
    public static final int NOT_SUPPORT_MODE = 0xf6;
    /**
     * 数据域长度错误
     */
    public static final int DATA_LENGTH_ERROR = 0xf7;
    /**
     * 数据域内容有误
     */
    public static final int DATA_CONTENT_WRONG = 0xfc;
    /**
     * 终端ID错误
     */
    public static final int TERMINAL_ID_ERROR = 0xfd;
    /**
     * 不匹配的主命令码
     */
    public static final int MISMATCH_COMMAND = 0x20;
    /**
     * 不匹配的子命令码
     */
    public static final int MISMATCH_SUB_COMMAND = 0x21;
    /**
     * 重传数据无效错误
     */
    public static final int RETRANSMISSION_DATA_INVALID = 0xE0;
    /**
     * 刷的是JS2卡。
     */
    public static final int SWIPE_JS2_CARD = 0x80;
    /**
     * 插入IC卡
     */
    public static final int PLUG_IC_CARD = 0x8C;
    /**
     * 解析数字信封长度错误
     */
    public static final int ANALYSIS_LETTER_ERROR = 0x8d;


    /**
     * 电池电量错误
     */
    public static final int BATTERY_VOLTAGE_ERROR = 0x50;

    /**
     * 管理服务器公钥没写入错误
     */
    public static final int MANAGE_DEFICIENCY_ERROR = 0x10;
    /**
     * 配置服务器公钥没写入错误
     */
    public static final int CONFIG_PUBLIC_KEY_DEFICIENCY_ERROR = 0x11;

    /**
     * 工程模式没有禁用错误
     */
    public static final int WORK_DEFICIENCY_ERROR = 0x12;

    /**
     * bankId没写入
     */
    public static final int BANKID_DEFICIENCY_ERROR = 0x18;
    /**
     * 自检休眠时间不为10分钟错误
     */
    public static final int SLEEP_10_DEFICIENCY_ERROR = 0x15;


    /**
     * 本机不支持蓝牙
     */
    public static final int BLUETOOTH_NOT_SUPPORT = -4;
    /**
     * 未知的交易类型
     */
    public static final int UNKNOWN_TRADE_TYPE = -7;


    /**
     * 正在传送数据
     */
    public static final int TRANSFER_DATA_BUSY = -3;
    /**
     * 连接失败
     */
    public static final int CONNECT_FAILED = -2;
    /**
     * 创建socket失败
     */
    public static final int CREATE_SOCKET_FAILED = -1;

    /**
     * 解析数据错误
     */
    public static final int PARSE_DATA_ERROR = -5;

    /**
     * 输入参数长度错误
     */
    public static final int PARAMS_LENGTH_ERROR = -6;

    /**
     * 获取错误描述
     */
    public static String getErrorMessage(int err) {
        // The empty initial value is always overwritten, because the default branch catches every
        // code that has no case.
        String message = "";
        // Every declared constant has its own case, and Java requires the case values to be
        // distinct. For example, 0x0A returns the user-cancelled-swipe text and 0x19 falls through
        // to the unknown-error text.
        switch (err) {
            case SUCCESS:
                // Code 0 maps to a success message, so callers can pass any result through here
                // without checking for success first.
                message = "执行成功!";
                break;
            case COMMAND_EXECUTE_TIMEOUT:
                // COMMAND_EXECUTE_TIMEOUT is shown to the user as a Bluetooth communication
                // timeout.
                message = "蓝牙通讯超时!";
                break;
            case AUTH_FAILURE:
                // The codes 0x02 to 0x04 and 0x0F describe the security module: its
                // authentication, its power-up or presence, an operation, and its state.
                message = "安全模块认证失败!";
                break;
            case ELECTRICITY_FAILURE:
                message = "安全模块上电失败或者不存在!";
                break;
            case OPERATION_FAILURE:
                message = "安全模块操作失败!";
                break;
            case USER_EXIT:
                message = "用户取消刷卡!";
                break;
            case MAC_FAILURE:
                message = "MAC校验失败!";
                break;
            case ENCRYPTION_FAILURE:
                message = "终端加密失败!";
                break;
            case LETTER_ATTESTATION:
                message = "数字信封验签错误!";
                break;
            case SELF_DESTRUCTION:
                message = "自毁!";
                break;
            case EXCEPTION:
                message = "安全模块状态异常!";
                break;
            case MANAGE_DEFICIENCY_ERROR:
                // Each self-check code from 0x10 to 0x18 gets a message that starts with the
                // self-check wording. The first six end with an exclamation mark, and 0x16 to 0x18
                // do not.
                message = "自检管理服务器公钥没写入错误!";
                break;
            case CONFIG_PUBLIC_KEY_DEFICIENCY_ERROR:
                message = "自检配置服务器公钥没写入错误!";
                break;
            case WORK_DEFICIENCY_ERROR:
                message = "自检工程模式没有禁用错误!";
                break;
            case KEY_DEFICIENCY_ERROR:
                message = "自检公私钥没有生成错误!";
                break;
            case NO_ACTIVATION_DEFICIENCY_ERROR:
                message = "自检侵功能没有激活错误!";
                break;
            case SLEEP_10_DEFICIENCY_ERROR:
                message = "自检休眠时间不为10分钟错误!";
                break;
            case TERMINAL_DEFICIENCY_ERROR:
                message = "自检终端ID没写入错误";
                break;
            case PSAMID_DEFICIENCY_ERROR:
                message = "自检psamid没写入错误";
                break;
            case BANKID_DEFICIENCY_ERROR:
                message = "自检bankid没写入错误";
                break;
            case MISMATCH_COMMAND:
                message = "不匹配的主命令码";
                break;
            case MISMATCH_SUB_COMMAND:
                message = "不匹配的子命令码";
                break;
            case BATTERY_VOLTAGE_ERROR:
                // BATTERY_VOLTAGE_ERROR, 0x50, is described as a failure to read the battery
                // level.
                message = "获取电池电量失败";
                break;
            case SWIPE_JS2_CARD:
                // 0x80 and 0x8C report which card was presented, a swiped JS2 card or an inserted
                // IC card, rather than a failure.
                message = "刷的是js2卡";
                break;
            case PLUG_IC_CARD:
                message = "插入IC卡";
                break;
            case RETRANSMISSION_DATA_INVALID:
                // RETRANSMISSION_DATA_INVALID, 0xE0, reports that the retransmitted data was
                // invalid.
                message = "重传数据无效";
                break;
            case NOT_DISTINGUISH_HEADER:
                // The codes 0xF0 to 0xF7, 0xFC, 0xFD and 0xFF describe rejected requests: an
                // unrecognised header, main or sub command, an unsupported version, component or
                // mode, bad random-number or data-field length or content, a terminal ID error,
                // and a checksum error.
                message = "不识别的包头";
                break;
            case NOT_DISTINGUISH_COMMAND:
                message = "不识别的主命令码";
                break;
            case NOT_DISTINGUISH_SUB_COMMAND:
                message = "不识别的子命令码";
                break;
            case VERSION_NOT_COMMAND:
                message = "该版本不支持此指令";
                break;
            case RANDOM_LENGTH_ERROR:
                message = "随机数长度错误";
                break;
            case NOT_SUPPORT_COMPONENTS:
                message = "不支持的部件";
                break;
            case NOT_SUPPORT_MODE:
                message = "不支持的模式";
                break;
            case DATA_LENGTH_ERROR:
                message = "数据域长度错误";
                break;
            case DATA_CONTENT_WRONG:
                message = "数据域内容有误";
                break;
            case TERMINAL_ID_ERROR:
                message = "终端ID错误";
                break;
            case CHECKSUM_ERROR:
                message = "校验和错误";
                break;
            case BLUETOOTH_NOT_SUPPORT:
                message = "本机不支持蓝牙!";
                break;
            case TRANSFER_DATA_BUSY:
                // TRANSFER_DATA_BUSY, -3, says that Bluetooth data is still being read.
                message = "正在读取蓝牙数据!";
                break;
            case CONNECT_FAILED:
                // CONNECT_FAILED (-2) and CREATE_SOCKET_FAILED (-1) return the same
                // connection-failed text, so only the code itself tells them apart.
                message = "蓝牙连接失败!";
                break;
            case CREATE_SOCKET_FAILED:
                message = "蓝牙连接失败!";
                break;
            case PARSE_DATA_ERROR:
                message = "解析蓝牙响应数据错误!";
                break;
            case PARAMS_LENGTH_ERROR:
                message = "输入参数长度错误!";
                break;
            case UNKNOWN_TRADE_TYPE:
                message = "未知的交易类型!";
                break;
            case ANALYSIS_LETTER_ERROR:
                // ANALYSIS_LETTER_ERROR, 0x8d, is the only code in the 0x8x range that signals a
                // failure: a digital-envelope length that could not be parsed.
                message = "解析数字信封长度错误";
                break;
            default:
                // Reached by any value not declared above, such as 0x19 or -8.
                message = "未知错误";
                break;
        }
        // Never returns null, because every path assigns a string literal.
        return message;
    }
}
