/*
 * Builds the entries of the home-screen grid. generateData turns the hospital's configured
 * function list into a set of feature indices. It then appends one HomeItem (icon, title, target
 * activity class) for each supported index, in a fixed display order, and adds blank filler items
 * at the end. getView binds the icon and title and stores the target class as the view's tag,
 * which is null for filler items.
 */
package com.peldalin.selfplatform.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldalin.phr.cssdyyy.R;
import com.peldalin.selfplatform.GlobalSettings;
import com.peldalin.selfplatform.config.HospitalParams;
import com.peldalin.selfplatform.ui.CheckReportActivity;
import com.peldalin.selfplatform.ui.ECheckNavActivity;
import com.peldalin.selfplatform.ui.HealthEduActivity;
import com.peldalin.selfplatform.ui.HospitalIntroductionActivity;
import com.peldalin.selfplatform.ui.HospitalPersonalActivity;
import com.peldalin.selfplatform.ui.HospitalizationFeeActivity;
import com.peldalin.selfplatform.ui.MapNavActivity;
import com.peldalin.selfplatform.ui.MobileChargeActivity;
import com.peldalin.selfplatform.ui.PayActivity;
import com.peldalin.selfplatform.ui.OrderPayActivity;
import com.peldalin.selfplatform.ui.PriceQueryActivity;
import com.peldalin.selfplatform.ui.RecipeActivity;
import com.peldalin.selfplatform.ui.RecipeDetailActivity;
import com.peldalin.selfplatform.ui.RegisterInfoActivity;
import com.peldalin.selfplatform.ui.RegistrationSelectActivity;
import com.peldalin.selfplatform.ui.ReportActivity;
import com.peldalin.selfplatform.ui.SmartTreatActivity;
import com.peldalin.selfplatform.ui.WatingQueueActivity;
import com.peldalin.selfplatform.ui.baike.HealthBaikeActivity;
import com.peldalin.selfplatform.ui.service.NewFuncService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeLayoutAdapter extends BaseAdapter {

   Context          mContext;
   List<HomeItem>   mItems;
   private NewFuncService mFuncService;

   public HomeLayoutAdapter(Context context) {
      mContext = context;
      mItems = new ArrayList<HomeItem>();
      // Runs before mFuncService is assigned, so generateData must not depend on that field.
      generateData();
      mFuncService = new NewFuncService(context.getApplicationContext(),0);

   }

   public void generateData() {
      // Cleared first, so calling generateData again rebuilds the list instead of appending to it.
      mItems.clear();

      Map<String,String> paramsMap = GlobalSettings.INSTANCE.getHospitalParams();
      HospitalParams hparams = new HospitalParams();
      List<String> params = null;
      List<Integer> supportedItems = new ArrayList<Integer>();
      // The value returned here is the upper bound for the indices that isShowHomeItem may return,
      // and for the full range used when no hospital is selected.
      final int MAX_ITEM_NUMBER=hparams.initHomeParamsMapping();
      int i=0;
      
      // There are three cases. Outside hospital mode with no current hospital, every index from 0
      // to MAX_ITEM_NUMBER-1 is supported and params stays null. In both other cases, index 8 is
      // added first, and each field of MobileFunctionList is then mapped to an index; -1 and
      // repeated indices are skipped.
      if(!GlobalSettings.INSTANCE.isHospitalMode()){
         //没有选择医院时，显示全部入口
    	   if(GlobalSettings.INSTANCE.getCurrentHospital() == null){
              for(int index=0;index<MAX_ITEM_NUMBER;index++){
                   supportedItems.add(index);
               }
          }else{
			  // paramsMap must hold a value under MobileFunctionList here; it is passed straight
			  // to getShowFields.
			  params = HospitalParams.getShowFields(paramsMap.get("MobileFunctionList"));
              // 科室医生入口
              supportedItems.add(8);
              for(int index=0;index<params.size();index++){
    	          int pos = -1;
    	          pos = hparams.isShowHomeItem(params.get(index), MAX_ITEM_NUMBER);
    	          if(pos!=-1 && !supportedItems.contains(pos)){
    		          supportedItems.add(pos);
    	          }
              }
          }
      }else {
          //选择医院模式，把具有的入口显示出来
		  params = HospitalParams.getShowFields(paramsMap
						.get("MobileFunctionList"));
          // 科室医生入口
          supportedItems.add(8);
          for(i=0;i<params.size();i++){
    	     int pos = -1;
    	     pos = hparams.isShowHomeItem(params.get(i), MAX_ITEM_NUMBER);
    	      if(pos!=-1 && !supportedItems.contains(pos)){
    		      supportedItems.add(pos);
    	      }
          }
       }

      // The order of these checks, not the numeric index, sets the display order. For example,
      // index 5 is checked right after index 0 and before index 4.
      if(supportedItems.contains(0)){
    	     //挂号业务显示
    	  	 HomeItem rItem = new HomeItem();
	         rItem.resImage = R.drawable.selector_home_register;
	         // params is null only when no hospital is selected, and then the plain register title
	         // is used. With a hospital selected, the title depends on whether code 1002 appears
	         // in its function list.
	         if(params!=null){
	        	 if(HospitalParams.isShow("1002", params)){
	    		    rItem.resTitle = R.string.registerTitle;
	        	 }else{
	        		 rItem.resTitle = R.string.regist_select_appointment;
	        	 }
	         }else{
	        	 rItem.resTitle = R.string.registerTitle;
	         }
	         rItem.clz = RegistrationSelectActivity.class;
	         mItems.add(rItem);
              
      }
      if(supportedItems.contains(5)){
    	     //挂号信息显示
    	     HomeItem RegiInItem = new HomeItem();
    	     RegiInItem.resImage = R.drawable.home_ic_record;
    	     RegiInItem.resTitle = R.string.RegisterInfoTitle;
    	     RegiInItem.clz = RegisterInfoActivity.class;
    	     mItems.add(RegiInItem);
      }
      
      if(supportedItems.contains(4)){
    	     HomeItem pItem = new HomeItem();
	         pItem.resImage = R.drawable.home_ic_paying;
	         pItem.resTitle = R.string.chargeTitle; 
	         pItem.clz = RecipeActivity.class;
	         mItems.add(pItem);
      }
      if(supportedItems.contains(2)){
    	     HomeItem phItem = new HomeItem();
	         phItem.resImage = R.drawable.selector_home_pay;
	         phItem.resTitle = R.string.payTitle; 
	         phItem.clz = MobileChargeActivity.class;
	         mItems.add(phItem);
      }
      if(supportedItems.contains(15)){
    	     HomeItem orItem = new HomeItem();
	         orItem.resImage = R.drawable.ic_pay_history;
	         orItem.resTitle = R.string.OrderPayActivity;
	         orItem.clz = OrderPayActivity.class;
	         mItems.add(orItem);
      }

      //门诊收费
      if(supportedItems.contains(3)){
    	  	 HomeItem pItem = new HomeItem();
	         pItem.resImage = R.drawable.selector_home_cost;
	         pItem.resTitle = R.string.costTitle;
			 pItem.clz = PayActivity.class;
	         mItems.add(pItem);     
      }
      if(supportedItems.contains(18)){
          HomeItem pItem = new HomeItem();
	      pItem.resImage = R.drawable.bg_cost ;
	      pItem.resTitle = R.string.StayPayActivity;      //住院收费
	      pItem.clz = RecipeDetailActivity.class;
	      mItems.add(pItem);
      }
      if(supportedItems.contains(13)){
   	      HomeItem hfItem = new HomeItem();
          hfItem.resImage = R.drawable.home_ic_hospitalization_fee;
          hfItem.resTitle = R.string.HospitalizationFeeActivity;     //住院费用查询
   	      hfItem.clz = HospitalizationFeeActivity.class;
          mItems.add(hfItem);
      }
      if(supportedItems.contains(1)){
    	     HomeItem qItem = new HomeItem();
	         qItem.resImage = R.drawable.selector_home_check;
	         qItem.resTitle = R.string.checkTitle; 
	         qItem.clz = ReportActivity.class;
	         mItems.add(qItem);
      }
      if(supportedItems.contains(11)){
   	      HomeItem hcItem = new HomeItem();
          hcItem.resImage = R.drawable.home_ic_report;
          hcItem.resTitle = R.string.checkReportTitle;
   	      hcItem.clz = CheckReportActivity.class;
          mItems.add(hcItem);
      }

      if(supportedItems.contains(6)){
    	     HomeItem hItem = new HomeItem();
	         hItem.resImage = R.drawable.home_ic_health_edu;
	         hItem.resTitle = R.string.main_tab_health_edu;  
	         hItem.clz = HealthEduActivity.class;
	         mItems.add(hItem);
      }
      if(supportedItems.contains(10)){
          HomeItem hbItem = new HomeItem();
	      hbItem.resImage = R.drawable.home_ic_baike;
	      hbItem.resTitle = R.string.KBTitle; 
	      hbItem.clz = HealthBaikeActivity.class;
	      mItems.add(hbItem);
      }
      if(supportedItems.contains(12)){
     	  HomeItem qItem = new HomeItem();
          qItem.resImage = R.drawable.home_ic_queue;
          qItem.resTitle = R.string.queueTitle; 
          qItem.clz = WatingQueueActivity.class;
          mItems.add(qItem);
      }
      if(supportedItems.contains(16)){
    	  HomeItem qhItem = new HomeItem();
          qhItem.resImage = R.drawable.home_ic_drug_query;    //药品查询
          qhItem.resTitle = R.string.PriceQueryActivity; 
          qhItem.clz = PriceQueryActivity.class;
          mItems.add(qhItem);
       }
      if(supportedItems.contains(17)){
    	     HomeItem eItem = new HomeItem();
	         eItem.resImage = R.drawable.home_ic_e_check;        //在线检查
	         eItem.resTitle = R.string.ECheckNavActivity; 
	         eItem.clz = ECheckNavActivity.class;
	         mItems.add(eItem);
	  }
      if(supportedItems.contains(9)){
    	     HomeItem mItem = new HomeItem();
	         mItem.resImage = R.drawable.home_ic_location;
	         mItem.resTitle = R.string.mapTitle;
	         mItem.clz = MapNavActivity.class;
	         mItems.add(mItem);
      }
      if(supportedItems.contains(14)){
    	     HomeItem sItem = new HomeItem();
    	     sItem.resImage = R.drawable.home_ic_smart_nav;
    	     sItem.resTitle = R.string.SmartTreatActivity;
    	     sItem.clz = SmartTreatActivity.class;
             // Because it is inserted at position 0 after the earlier entries have been added, a
             // pinned smart-treatment entry comes before all of them. Pinning needs a hospital's
             // params and a FuctionTop value of 1701; in every other case the entry is appended.
             if(params!=null){
    	       // 配置为置顶时放在首位
    	       if("1701".equals(HospitalParams.getValue(paramsMap, "FuctionTop"))){
    	          mItems.add(0, sItem);
    	       }else{
        	      mItems.add(sItem);
                }
             }else{
            	mItems.add(sItem);
             }
       }

      if(supportedItems.contains(7)){
    	     HomeItem hptItem = new HomeItem();
	         hptItem.resImage = R.drawable.selector_home_hospital;
	         hptItem.resTitle = R.string.hptTitle;
	         hptItem.clz = HospitalIntroductionActivity.class;
	         mItems.add(hptItem);
      }
      // Whenever params were read, index 8 was added unconditionally, so this entry appears for
      // every selected hospital.
      if(supportedItems.contains(8)){
      	 HomeItem dptItem = new HomeItem();
           dptItem.resImage = R.drawable.selector_home_dept_dct;
           dptItem.resTitle = R.string.dptTitle;
           dptItem.clz = HospitalPersonalActivity.class;
           mItems.add(dptItem);
      }
      
      // 补齐空白项，使每行3个
      int left = 3 - supportedItems.size() % 3;
      left = left % 3;
      for (int j = 0; j < left; j++) {
         HomeItem hItem = new HomeItem();
         // Filler items use the white color resource as their image, an empty title and a null
         // class, so getView sets a null tag for them.
         hItem.resImage = android.R.color.white;
         hItem.resTitle = R.string.empty;
         hItem.clz = null;
         mItems.add(hItem);
      }

   }

   @Override
   public int getCount() {
      return mItems.size();
   }

   @Override
   public Object getItem(int position) {
      return mItems.get(position);
   }

   @Override
   public long getItemId(int position) {
      // Every item reports id 0, so ids cannot tell items apart.
      return 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      if (convertView == null) {
         convertView = LayoutInflater.from(mContext).inflate(
               R.layout.item_home, parent, false);
      }

      TextView newUpdate = (TextView) convertView.findViewById(R.id.homeItemNewFunc);
      
      ImageView homeImg = (ImageView) convertView
            .findViewById(R.id.homeItemImage);
      TextView homeText = (TextView) convertView
            .findViewById(R.id.homeItemText);

      // Each view lookup runs on every bind because no holder is cached. A recycled view is fully
      // overwritten, since image, text and tag are all set each time.
      HomeItem item = (HomeItem) getItem(position);
      homeImg.setImageResource(item.resImage);
      homeText.setText(item.resTitle);
      convertView.setTag(item.clz);
      
      return convertView;
   }

   /**
    * resImage and resTitle are resource ids, and clz is the activity class stored as the row's
    * tag, or null for filler items.
    */
   public static class HomeItem {
      public int       resImage;
      public int       resTitle;
      public Class<?>  clz;
   }
}
