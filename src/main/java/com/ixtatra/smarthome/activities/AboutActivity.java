/*
 * Shows the about screen. On creation it loads the about layout, wires a back button that closes
 * the screen, and fills a text view with fixed app details and disclaimer terms. The version name
 * in that text is read from the installed package at runtime.
 */
package com.ixtatra.smarthome.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtatra.smarthome.R;

public class AboutActivity extends BasicActivity {

	private Button back_button;
	private TextView about_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		back_button = (Button) findViewById(R.id.about_back_button);
		// The back button only finishes this activity, returning to whichever screen started it.
		back_button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		
		about_content = (TextView) findViewById(R.id.about_content);
		// The try covers the version lookup inside the concatenation. If getVersionName throws,
		// setText never runs, so the text view keeps its layout default and the error is only
		// printed.
		try{
			about_content.setText("软件名称：掌上未来" + "\n" 
								+ "软件版本：" + getVersionName() + "\n"
								+ "客服电话：400-000-0000" + "\n"
								+ "公司网址：www.company.example" + "\n" 
								+ "Copyright©2013-2015 示例科技有限公司" + "\n"
								+ "语音技术由科大讯飞提供" + "\n\n"
								+ "免责说明" + "\n\n"
								+ "1.本软件为“掌上未来”智能家居配套软件，免费提供给购买 “掌上未来”智能家居用户使用，用户须接受本公司的技术支持，否则本公司不会对安装用户提供任何技术支持。用户安装本软件，即表明用户信任软件作者，自愿选择安装本软件，并接受本协议所有条款。如果用户不接受本协议条款，请立即卸载本软件。" + "\n"
								+ "2.本公司所出品软件仅为用户提供简单便捷的生活方式，严禁利用本软件侵犯他人隐私权。如软件使用者不能遵守此规定，请马上停止安装或立即卸载本软件，对于因用户使用本软件而造成自身或他人隐私泄露，等任何不良后果，均由用户自行承担，本公司不负任何责任。" + "\n"
								+ "3.用户不得对本软件产品进行反向工程（reverse\u00a0engineer）、反向编译（decompile）或反汇编（disassemble），违者属于侵权行为，并自行承担由此产生的不利后果。" + "\n"
								+ "4.本软件保证不含任何病毒、木马等破坏用户数据的恶意代码，但是由于本软件产品可以通过网络等途径下载、传播，对于从非本公司指定站点下载的本软件产品，本公司无法保证该软件是否存在感染病毒、是否隐藏有伪装的特洛伊木马程序或者黑客软件，不承担由此引起的直接和间接损害责任。" + "\n"
								+ "5.本软件会不断更新，以便及时为用户提供新功能和修正软件中的BUG。同时软件作者保证本软件的升级模块中也不含有任何旨在破坏用户数据恶意代码。" + "\n"
								+ "6.鉴于用户操控设备软硬件环境的差异性和复杂性，本软件所提供的各项功能并不能保证在任何情况下都能正常执行或达到用户所期望的结果。用户使用本软件所产生的一切后果，本公司不承担任何责任。" + "\n"
								+ "7.本公司尊重并保护所有使用“掌上未来”品牌智能家居用户的个人隐私权,未经用户亲自许可，或根据相关法律、法规的强制性规定，本公司不会主动向第三方披露。本服务条款的解释权与修改权归本公司所有。" + "\n"
								+ "8.注：以上“本公司”均为“示例科技有限公司”。");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	  
	/**
	 * Reads versionName from this app's own package info, with flags 0 requesting no extra data.
	 * An exception from getPackageInfo propagates to the caller's catch.
	 */
	private String getVersionName() throws Exception{
		 PackageManager packageManager = getPackageManager();  
		 PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);  
		 return packInfo.versionName;
	}
}
