/*
 * Int constants for 16-bit command codes, grouped by high byte; COMMAND_HI and COMMAND_LO split a
 * code into its two bytes, e.g. SLAVE_GET_VERSION 0x0B01 gives 0x0B and 0x01. By name, the groups
 * are mode 0x01, files and folders 0x02, playback 0x03, volume and EQ 0x04, time, alarms and
 * timers 0x05, GPIO 0x06, ADC 0x07, LED and PWM 0x08, wakeup and sleep 0x09, radio 0x0A, and
 * version and name 0x0B. Several names share one value, so a switch over received codes can carry
 * only one of them per case label.
 */
package com.Pelravel.Pelravel;

public class SmartBTCommand {
    public static final int SLAVE_NEXT_MODE = 0x0101;
    public static final int SLAVE_SELECT_MODE = 0x0102;
    public static final int SLAVE_GET_MODE = 0x0103;
    public static final int SLAVE_SELECT_MODE_PENDING = 0x0105;
    public static final int SLAVE_GET_DEVICE_LINK = 0x0104;

    /**
     * MUSIC_PLAY to MUSIC_PREV hold the same values as SLAVE_PLAY, SLAVE_PAUSE, SLAVE_NEXT and
     * SLAVE_PRE below; MUSIC_BT equals SLAVE_PLAY_PAUSE (0x0306) and MUSIC_TF equals SLAVE_FF
     * (0x0307).
     */
    public static final int MUSIC_PLAY = 0x0301;
    public static final int MUSIC_PAUSE = 0x0302;
    public static final int MUSIC_NEXT = 0x0304;
    public static final int MUSIC_PREV = 0x0305;
    public static final int MUSIC_BT = 0x0306;
    public static final int MUSIC_TF = 0x0307;

    public static final int SLAVE_SET_TIME = 0x0501;
    public static final int SLAVE_GET_TIME = 0x0502;              // ==> GET Current Time
    /**
     * Per-alarm codes step by four: for alarm n, set is 0x0503 + 4(n-1), get 0x0504 + 4(n-1),
     * enable 0x0505 + 4(n-1) and disable 0x0506 + 4(n-1). For example, the enable code for alarm 3
     * is 0x0505 + 8 = 0x050D.
     */
    public static final int SLAVE_SET_ALARM_TIME = 0x0503;
    public static final int SLAVE_SET_ALARM1_TIME = 0x0503;
    public static final int SLAVE_ENABLE_ALARM1 = 0x0505;
    public static final int SLAVE_ENABLE_ALARM2 = 0x0509;
    public static final int SLAVE_ENABLE_ALARM3 = 0x050D;
    public static final int SLAVE_DISABLE_ALARM1 = 0x0506;
    public static final int SLAVE_DISABLE_ALARM2 = 0x050A;
    public static final int SLAVE_DISABLE_ALARM3 = 0x050E;
    public static final int SLAVE_GET_ALARM_TIME = 0x0504;
    public static final int SLAVE_SET_ALARM2_TIME = 0x0507;
    public static final int SLAVE_SET_ALARM3_TIME = 0x050B;

    /**
     * These unnumbered names reuse alarm 1's enable and disable values, and SLAVE_GET_ALARM_STATUS
     * has the same value, 0x0507, as SLAVE_SET_ALARM2_TIME.
     */
    public static final int SLAVE_ENABLE_ALARM = 0x0505;
    public static final int SLAVE_DISABLE_ALARM = 0x0506;
    public static final int SLAVE_GET_ALARM_STATUS = 0x0507;

    public static final int SLAVE_SET_MUISIC_ON_TIME = 0x0518;
    public static final int SLAVE_SET_MUISIC_OFF_TIME = 0x0519;
    public static final int SLAVE_GET_MUISIC_TIME = 0x0522;
    public static final int SLAVE_ENABLE_MUISIC_TIME = 0x0520;
    public static final int SLAVE_DISABLE_MUISIC_TIME = 0x0521;

    /**
     * Written with three hex digits, but 0x514 is 0x0514, so COMMAND_HI gives 0x05 and COMMAND_LO
     * 0x14. That places the LED timer codes in the same group as the alarms and music timers.
     */
    public static final int SLAVE_SET_LED_ON_TIME = 0x514;
    public static final int SLAVE_SET_LED_OFF_TIME = 0x515;
    public static final int SLAVE_GET_LED_TIME = 0x523;
    public static final int SLAVE_ENABLE_LED_TIME = 0x516;
    public static final int SLAVE_DISABLE_LED_TIME = 0x517;

    /**
     * Shifts out the low byte and masks to eight bits, so the result is always 0 to 255, even for
     * a negative int or one above 0xFFFF; 0x7001 gives 0x70.
     */
    public static final int COMMAND_HI(int command) {
        return ((command >> 8) & 0xFF);
    }

    /**
     * Keeps bits 0 to 7, e.g. 0x0A0D gives 0x0D; for any code from 0 to 0xFFFF, (COMMAND_HI << 8)
     * | COMMAND_LO rebuilds it.
     */
    public static final int COMMAND_LO(int command) {
        return (command & 0xFF);
    }

    public static final int SLAVE_SET_WAKEUP_MODE = 0x901;

    public static final int LED_RANDOM = 0x803;
    public static final int LED_RGB = 0x802;
    public static final int LED_RHYTHM = 0x804;

    public static final int SLAVE_VOLADD = 0x0401;
    public static final int SLAVE_VOLSUB = 0x0402;
    public static final int SLAVE_GET_VOL = 0x0404;
    /**
     * Defined from SLAVE_GET_VOL, so it follows any change to that value.
     */
    public static final int VOLUME_GET = SLAVE_GET_VOL;
    public static final int SLAVE_SET_VOL = 0x0403;

    public static final int SLAVE_PLAY = 0x0301;
    public static final int SLAVE_PAUSE = 0x0302;
    public static final int SLAVE_STOP = 0x0303;
    public static final int SLAVE_NEXT = 0x0304;
    public static final int SLAVE_PRE = 0x0305;
    public static final int SLAVE_PLAY_PAUSE = 0x0306;
    public static final int SLAVE_NEXT_FOLDER = 0x030B;
    public static final int SLAVE_PRE_FOLDER = 0x030C;
    public static final int SLAVE_FF = 0x307;
    public static final int SLAVE_FB = 0x0308;
    public static final int SLAVE_STOP_FF_FB = 0x0309;
    public static final int SLAVE_SEEK_PLAY_TIME = 0x030A;
    public static final int SLAVE_SELECT_SONG = 0x030D;

    public static final int SLAVE_MUTE = 0x0407;
    public static final int SLAVE_UNMUTE = 0x0408;
    public static final int SLAVE_SET_EQ = 0x0405;
    public static final int SLAVE_GET_EQ = 0x0406;
    public static final int SLAVE_GET_EQ_POINT = 0x0414;
    public static final int SLAVE_SET_LINEIN_GAIN = 0x0409;
    public static final int SLAVE_ENABLE_MIC = 0x040A;
    public static final int SLAVE_DISABLE_MIC = 0x040B;
    /**
     * One code per EQ band, consecutive from 0x040C for 80 Hz to 0x0410 for 8 kHz.
     */
    public static final int SLAVE_SET_EQ_80HZ = 0x040C;
    public static final int SLAVE_SET_EQ_200HZ = 0x040D;
    public static final int SLAVE_SET_EQ_500HZ = 0x040E;
    public static final int SLAVE_SET_EQ_2KHZ = 0x040F;
    public static final int SLAVE_SET_EQ_8KHZ = 0x0410;
    public static final int SLAVE_SET_GUTAR_VOL = 0x0411;
    public static final int SLAVE_GET_VERSION = 0x0B01;
    public static final int SLAVE_SET_BT_NAME = 0x0B03;

    public static final int SLAVE_GET_FILE_SUM = 0x0202;
    public static final int SLAVE_GET_VALID_FOLDER_SUM = 0x0201;
    public static final int SLAVE_GET_FOLDER_INFO = 0x0203;
    public static final int SLAVE_GET_FILE_INFO = 0x0204;

    public static final int SLAVE_GET_ARTIST = 0x0331;
    public static final int SLAVE_GET_TITLE = 0x0330;
    public static final int SLAVE_GET_ALBUM = 0x0332;
    public static final int SLAVE_GET_COMMENT = 0x0333;
    public static final int SLAVE_GET_YEAR = 0x0334;
    public static final int SLAVE_DISABLE_FOLDER = 0x0325;
    public static final int SLAVE_GET_PLAY_STATUS = 0x0320;
    public static final int SLAVE_GET_SONG_INFO = 0x0321;
    public static final int SLAVE_SET_REPEAT_MODE = 0x0322;
    public static final int SLAVE_GET_REPEAT_MODE = 0x0323;
    public static final int SLAVE_ENABLE_FOLDER = 0x0324;

    //LED
    public static final int LED_ONOFF = 0x805;
    public static final int LED_ILLUMIN = 0x801;

    /**
     * 0x801 to 0x803 are also LED_ILLUMIN, LED_RGB and LED_RANDOM above, so those LED names and
     * these PWM names cannot be told apart by value.
     */
    public static final int SLAVE_PWM_CONFIG_CHANNEL = 0x801;
    public static final int SLAVE_ENABLE_PWM_CHANNEL = 0x802;
    public static final int SLAVE_DISABLE_PWM_CHANNEL = 0x803;
    public static final int SLAVE_LED_FADE = 0x806;
    public static final int SLAVE_LED_COOL_WARM_TEMPERATURE = 0x807;
    public static final int SLAVE_LED_COLOR_TEMPERATURE = 0x808;
    public static final int SLAVE_LED_COLOR_TEMPERATURE_MODE = 0x809;
    public static final int SLAVE_LED_NUNBER_SET = 0x80A;
    public static final int SLAVE_GET_LED_STATUS = 0x815;
    public static final int SLAVE_GET_MULIT_LED_STATUS = 0x816;
    public static final int SLAVE_GOTO_DEEP_SLEEP = 0x902;

    /**
     * Unlike the codes above, these style values fit in one byte, so COMMAND_HI gives 0 for each.
     * Some coincide: JAZZ and BASS_REDUCER are 0x04, BASS and BASS_BOOSTER 0x03, CLASSICAL and
     * VOCAL_BOOSTER 0x01.
     */
    public static final int EQ_STYLE_FLAT = 0x00;
    public static final int EQ_STYLE_CLASSICAL = 0x01;
    public static final int EQ_STYLE_POP = 0x02;
    public static final int EQ_STYLE_JAZZ = 0x04;
    public static final int EQ_STYLE_ROCK = 0x08;
    public static final int EQ_STYLE_BASS = 0x03;
    public static final int EQ_STYLE_BASS_REDUCER = 0x04;
    public static final int EQ_STYLE_BASS_BOOSTER = 0x03;
    public static final int EQ_STYLE_TREBLE_REDUCER = 0x0006;
    public static final int EQ_STYLE_TREBLE_BOOSTER = 0x0005;
    public static final int EQ_STYLE_VOCAL_BOOSTER = 0x01;

    public static final int EQ_STYLE_NATURE = 0x0A;

    /**
     * High byte 0x70 sits outside the other groups; COMMAND_LO gives 0x01 and 0x02.
     */
    public static final int SLAVE_ENABLE_VIRTUAL_BASS = 0x7001;
    public static final int SLAVE_DISABLE_VIRTUAL_BASS = 0x7002;

    /**
     * SLAVE_GET_ALARM_FLAG shares 0x0508 with SLAVE_GET_ALARM2_TIME, and SLAVE_GET_ALARM1_TIME
     * repeats the 0x0504 of SLAVE_GET_ALARM_TIME.
     */
    public static final int SLAVE_GET_ALARM_FLAG = 0x0508;
    public static final int SLAVE_GET_ALARM2_TIME = 0x0508;
    public static final int SLAVE_GET_ALARM1_TIME = 0x0504;
    public static final int SLAVE_GET_ALARM3_TIME = 0x050C;
    public static final int SLAVE_GET_MONTH_DAYS = 0x0510;
    public static final int SLAVE_SOLAR_TO_LUNAR = 0x0511;
    public static final int SLAVE_GET_HEAVENLY_STEM = 0x0512;
    public static final int SLAVE_GET_EARTHLY_BRANCH = 0x0513;

    public static final int SLAVE_SET_GPIO_REG = 0x0601;
    public static final int SLAVE_GET_GPIO_REG = 0x0602;
    public static final int SLAVE_SET_GPIO_REG_BIT = 0x0603;
    public static final int SLAVE_CLR_GPIO_REG_BIT = 0x0604;
    public static final int SLAVE_ENABLE_ADC_CHANNEL = 0x0701;
    public static final int SLAVE_DISABLE_ADC_CHANNEL = 0x0702;
    public static final int SLAVE_GET_ADC_CHANNEL_VALUE = 0x0703;
    public static final int SLAVE_GET_VIN_VOLTAGE = 0x0704;

    //收音模块
    public static final int SLAVE_SET_RADIO_PARAM = 0x0A01;  //set radio parm
    public static final int SLAVE_SET_RADIO_FREQ = 0x0A02;  //set radio freq
    public static final int SLAVE_NEXT_STEP = 0x0A03;  //next step freq
    public static final int SLAVE_PREV_STEP = 0x0A04;  //pre step freq
    public static final int SLAVE_NEXT_STATION = 0x0A05;  //next decade freq
    public static final int SLAVE_PREV_STATION = 0x0A06;  //pre decade freq
    public static final int SLAVE_AUTO_SCAN = 0x0A07;  //auto scan radio
    public static final int SLAVE_NEXT_SEEK = 0x0A08;  //next station freq
    public static final int SLAVE_PREV_SEEK = 0x0A09;  //pre station freq
    public static final int SLAVE_SAVE_STATION = 0x0A0A;  //save station freq
    public static final int SLAVE_SET_MONO_MODE = 0x0A0B;  //set mono mode
    public static final int SLAVE_GET_CUR_STATUS = 0x0A0C;  //get current status
    public static final int SLAVE_GET_STORED_STATION = 0x0A0D;  //get stored station

}
