/*
 * Validates a password by throwing a RuntimeException carrying a message for the first rule it
 * breaks, and returns true otherwise. The rules run in order: at least 6 characters, no "admin",
 * "root" or "password" in any letter case, no run of three consecutive characters, and no
 * three-letter keyboard run from the letter table.
 */
package com.zalvodex.app.core.util;

public class PassCheck {

    /**
     * Three-letter runs along the three letter rows of a keyboard, each row listed in both
     * directions.
     */
    static String[] letter = new String[]{"zxc","xcv","cvb","vbn","bnm",
            "mnb","nbv","bvc","vcx","cxz",
            "asd","sdf","dfg", "fgh", "ghj","hjk", "jkl", "lkj", "kjh", "jhg","hgf","gfd","fds","dsa",
            "qwe","wer","ert","rty","tyu","yui","uio","iop","poi","oiu","iuy","uyt","ytr","tre","rew","ewq"};


    public static boolean Check(String pass) {

        // A null pass throws NullPointerException here rather than a RuntimeException with a
        // message.
        if (pass.length() < 6) {
            throw new RuntimeException("密码长度不能小于6位！");
        }
        if (pass.toLowerCase().indexOf("admin") >= 0 || pass.toLowerCase().indexOf("root") >= 0 || pass.toLowerCase().indexOf("password") >= 0) {
            if (pass.toLowerCase().indexOf("admin") >= 0) {
                throw new RuntimeException("密码不能出现:admin");
            }
            else if (pass.toLowerCase().indexOf("root") >= 0) {
                throw new RuntimeException("密码不能出现:root");
            }
            else if (pass.toLowerCase().indexOf("password") >= 0) {
                throw new RuntimeException("密码不能出现:password");
            }
        }
        else{
            // CheckSuccessive either throws or returns false, so CheckLetter always runs after it
            // on this path.
            if(!CheckSuccessive(pass)){
                CheckLetter(pass);
            }
        }
        return true;
    }

    private static boolean CheckSuccessive(String pass){
        char[] chars = pass.toCharArray();
        int len =chars.length;
        // Check only calls this with at least 6 characters, so only the sliding-window branch is
        // reached from there.
        if(len<=2)
            return false;
        else if(len==3) {
            String temp = pass.substring(0, 3);
            SuccessiveImpl(temp);
            return false;
        }
        else{
            // Slides a three-character window, e.g. "ab1234" gives "ab1", "b12", "123", and "123"
            // throws.
            for(int i=0;i< len;i++){
                if(i+3<=len ) {
                    String temp = pass.substring(i, i + 3);
                    if(SuccessiveImpl(temp)){
                        throw new RuntimeException("不能出现连续的三个数:"+temp);
                    }
                }
                else{
                    break;
                }
            }
            return false;
        }
    }


    private static boolean SuccessiveImpl(String pass){
        char[] chars = pass.toCharArray();
        // True when both steps are equal and of size 1: "123" and "cba" match, "135" (steps of 2)
        // and "121" (steps -1, 1) do not.
        return Math.abs(chars[0]-chars[1])==1 &&chars[0]-chars[1]==chars[1]-chars[2];
    }


    private static boolean CheckLetter(String pass){
        for(int i=0; i<letter.length;i++){
            // Lowercasing the password makes "ASD" match "asd" as well.
            if(pass.toLowerCase().indexOf(letter[i]) >= 0){
                throw new RuntimeException("不能出现键盘中连续的三个字母:"+letter[i]);
            }
        }
        return false;
    }

}
