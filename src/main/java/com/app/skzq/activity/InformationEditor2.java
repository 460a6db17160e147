/*
 * Edits one profile text field, chosen by the flag extra, and returns the new value to the caller.
 * Flags 1, 2 and 3 set the title and a length cap of 8, 16 or 30 characters. On save, the text is
 * compared with the original value; if it changed, it is returned under "return" with the flag as
 * the result code.
 */
package com.app.skzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.skzq.R;
import com.app.skzq.common.CommonActivity;

public class InformationEditor2 extends CommonActivity {
    int flag;
    String value;
    EditText et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_informationeditor2);
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        //获取要修改的编辑项
        flag=intent.getIntExtra("flag", 0); 
        value=intent.getStringExtra("value");
        initView();
    }
    
    private void initView(){
        commonTitle_right_tv.setText("保存");
        commonTitle_right_tv.setVisibility(View.VISIBLE);
        et=(EditText) findViewById(R.id.informationEditor2_et);
        switch (flag) {
        case 1:
            //nickname
            commonTitle_title_tv.setText("昵称");
            InputFilter[] filters1 = { new InputFilter.LengthFilter(8) };
            et.setFilters(filters1);
            break;
        case 2:
            //signature
            commonTitle_title_tv.setText("签名");
            InputFilter[] filters2 = { new InputFilter.LengthFilter(16) };
            et.setFilters(filters2);
            break;
        case 3:
            //address
            commonTitle_title_tv.setText("地址");
            InputFilter[] filters3 = { new InputFilter.LengthFilter(30) };
            et.setFilters(filters3);
            break;

        default:
            break;
        }
        //将原有的值赋值到EditText
        et.setText(value);
        commonTitle_right_tv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //判断确定后EditText的内容是否变化
                String s=et.getText().toString();
                // If value was null, equals is always false, so any text counts as a change.
                // Unchanged text closes the screen without setResult, so the caller gets the
                // default cancelled result.
                if(!s.equals(value)){
                    Intent intent=new Intent(InformationEditor2.this,InformationEditorActivity.class);
                    switch (flag) {
                    case 1:
                        // An empty nickname keeps the screen open with a toast; a signature or
                        // address may be saved empty.
                        if(s.isEmpty()){
                            //提示昵称不能为空
                            Toast.makeText(InformationEditor2.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                        }else{
                            intent.putExtra("return", s);
                            InformationEditor2.this.setResult(1, intent);
                            //返回信息编辑界面
                            finish();
                        }
                        break;
                    case 2:
                        intent.putExtra("return", s);
                        InformationEditor2.this.setResult(2, intent);
                        //返回信息编辑界面
                        finish();
                        break;
                    case 3:
                        intent.putExtra("return", s);
                        InformationEditor2.this.setResult(3, intent);
                        //返回信息编辑界面
                        finish();
                        break;
                    default:
                        break;
                    }
                    
                }else{
                    //内容未发生变化,直接返回
                    finish();
                }
            }
        });
    }

}
