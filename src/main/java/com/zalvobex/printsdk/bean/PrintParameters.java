/*
 * Describes one print job as a plain mutable object: ptype says how data is to be read, and each
 * static factory fills in ptype, data and any options of its kind, then stamps a taskid. Fields a
 * factory does not set keep their defaults, so an 80-wide paper, paper_type 1, PT_THERMAL and the
 * stock printModel come along unless changed. Callers can still edit the public fields, such as
 * copies, after a factory returns.
 */
package com.zalvobex.printsdk.bean;

import android.graphics.Bitmap;

import com.zalvobex.printsdk.bean.table.TableManage;

/**
 * <p>打印配置参数</p>
 */

public class PrintParameters {
    /**
     * These codes are public static but not final, so any code can reassign them; the printType
     * initializer reads PT_THERMAL each time an instance is created.
     */
    public static int PT_DOT24 = 1;
    public static int PT_DOT9 = 0;
    public static int PT_THERMAL = 2;


    public int version = 1;//版本号
    public int copies = 1;//打印份数

    /**
     * <p>打印数据类型</p>
     * <ul>
     * <li>0:Esc原始数据</li>
     * <li>1:Html文本</li>
     * <li>2:商业票模板(Json)</li>
     * <li>3:文本(TableManage)</li>
     * <li>4:Bitmap(指定打印方式)</li>
     * <li>5:Bitmap</li>
     * <li>100:连接</li>
     * </ul>
     */
    public int ptype = 1;

    public double paper_width = 80;
    public double paper_height;
    public int paper_type = 1;
    public String printModel = "CLP-180";//打印机型号，当打印类型为html格式时传值
    /**
     * 打印方式:{@link #PT_DOT24} {@link #PT_DOT9} {@link #PT_THERMAL}
     */
    public int printType = PT_THERMAL;
    /**
     * Its runtime type follows ptype in the factories: byte[] for 0, String for 1 and 2,
     * TableManage for 3, Bitmap for 4 and 5, and null for the connect job (100).
     */
    public Object data;
    public String taskid;//打印标识


    /**
     * A connect job carries no data; only ptype 100 and a taskid differ from the defaults.
     */
    public static PrintParameters createConnect() {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 100;
        // The taskid is the current time in milliseconds as text, so two jobs built within the
        // same millisecond get the same id.
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    public static PrintParameters createEscPrint(byte[] data) {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 0;
        parameters.data = data;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    public static PrintParameters createHtmlPrint(String data, int printType, String printModel) {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 1;
        parameters.data = data;
        parameters.printType = printType;
        parameters.printModel = printModel;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    public static PrintParameters createJsonPrint(String data) {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 2;
        parameters.data = data;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    /**
     * 使用文本布局模式打印
     */
    public static PrintParameters createTablePrint(double paper_width,
                                                   double paper_height,
                                                   TableManage data) {
        PrintParameters parameters = new PrintParameters();
        parameters.paper_width = paper_width;
        parameters.paper_height = paper_height;
        parameters.ptype = 3;
        parameters.data = data;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    /**
     * Bitmap打印的方式
     *
     * @param data 要打印的图片，Bitmap 格式
     * @return 打印参数
     */
    public static PrintParameters createBitmapPrint(Bitmap data) {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 5;
        parameters.data = data;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    /**
     * Unlike the one-argument overload, which sets ptype 5, this sets ptype 4 and records the
     * given printType.
     */
    public static PrintParameters createBitmapPrint(Bitmap data, int printType) {
        PrintParameters parameters = new PrintParameters();
        parameters.ptype = 4;
        parameters.data = data;
        parameters.printType = printType;
        parameters.taskid = String.valueOf(System.currentTimeMillis());
        return parameters;
    }

    @Override
    public String toString() {
        // data and version are left out of the text.
        return "PrintParameters{" +
                "taskid='" + taskid + '\'' +
                ", copies=" + copies +
                ", ptype=" + ptype +
                ", paper_width=" + paper_width +
                ", paper_height=" + paper_height +
                ", paper_type=" + paper_type +
                ", printModel='" + printModel + '\'' +
                ", printType=" + printType +
                '}';
    }
}
