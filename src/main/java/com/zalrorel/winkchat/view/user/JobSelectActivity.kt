/*
 * Lets the user pick an occupation from a two-level list and returns the chosen entry's id and
 * name to the caller as an activity result. The category tree is embedded as JSON strings in the
 * companion object, one per language, and Gson parses it into Jobs/JobBean objects. The left
 * RecyclerView shows top-level categories and the right one shows the children of the tapped
 * category. Selection state lives in each JobBean's isSelected flag, which the click listeners
 * rewrite and MyAdapter reads when binding rows. The companion's getJobNameById maps a stored
 * child id back to a display name without opening this screen.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.JobBean
import com.zalrorel.winkchat.model.beans.Jobs
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_job.*

class JobSelectActivity : BaseActivity() {
    // Holds the category data and the id-to-name lookup at class level, so other code can resolve
    // an id without an instance of this activity.
    companion object {
        /**
         * Top-level array "datas" of categories, each with id, isSelected, name and a "right"
         * array of children using the same fields. A child id shares its category's first two
         * digits (category "0200" holds "0201" to "0207"), and every flag starts false.
         */
        var datas ="{\"datas\":[{\"id\":\"0100\",\"isSelected\":false,\"name\":\"信息技术\",\"right\":[{\"id\":\"0101\",\"isSelected\":false,\"name\":\"互联网\"},{\"id\":\"0102\",\"isSelected\":false,\"name\":\"通讯\"},{\"id\":\"0103\",\"isSelected\":false,\"name\":\"电子游戏\"},{\"id\":\"0104\",\"isSelected\":false,\"name\":\"人工智能\"},{\"id\":\"0105\",\"isSelected\":false,\"name\":\"硬件开发\"},{\"id\":\"0106\",\"isSelected\":false,\"name\":\"网络游戏\"}]},{\"id\":\"0200\",\"isSelected\":false,\"name\":\"金融保险\",\"right\":[{\"id\":\"0201\",\"isSelected\":false,\"name\":\"税务审计\"},{\"id\":\"0202\",\"isSelected\":false,\"name\":\"银行\"},{\"id\":\"0203\",\"isSelected\":false,\"name\":\"互联网金融\"},{\"id\":\"0204\",\"isSelected\":false,\"name\":\"投资\"},{\"id\":\"0205\",\"isSelected\":false,\"name\":\"律师\"},{\"id\":\"0206\",\"isSelected\":false,\"name\":\"理财顾问\"},{\"id\":\"0207\",\"isSelected\":false,\"name\":\"保险业务\"}]},{\"id\":\"0300\",\"isSelected\":false,\"name\":\"商业服务\",\"right\":[{\"id\":\"0301\",\"isSelected\":false,\"name\":\"餐饮\"},{\"id\":\"0302\",\"isSelected\":false,\"name\":\"零售业\"},{\"id\":\"0303\",\"isSelected\":false,\"name\":\"酒店\"},{\"id\":\"0304\",\"isSelected\":false,\"name\":\"美容保健\"},{\"id\":\"0305\",\"isSelected\":false,\"name\":\"安保、家政、维修\"},{\"id\":\"0306\",\"isSelected\":false,\"name\":\"运动健身\"},{\"id\":\"0307\",\"isSelected\":false,\"name\":\"咨询\"},{\"id\":\"0308\",\"isSelected\":false,\"name\":\"房地产\"},{\"id\":\"0309\",\"isSelected\":false,\"name\":\"装修业\"},{\"id\":\"0310\",\"isSelected\":false,\"name\":\"侦探\"}]},{\"id\":\"0400\",\"isSelected\":false,\"name\":\"工程制造\",\"right\":[{\"id\":\"0401\",\"isSelected\":false,\"name\":\"建筑\"},{\"id\":\"0402\",\"isSelected\":false,\"name\":\"土木工程\"},{\"id\":\"0403\",\"isSelected\":false,\"name\":\"机械制造\"},{\"id\":\"0404\",\"isSelected\":false,\"name\":\"电子\"},{\"id\":\"0405\",\"isSelected\":false,\"name\":\"生物医药\"},{\"id\":\"0406\",\"isSelected\":false,\"name\":\"食品\"},{\"id\":\"0407\",\"isSelected\":false,\"name\":\"能源\"}]},{\"id\":\"0500\",\"isSelected\":false,\"name\":\"交通运输\",\"right\":[{\"id\":\"0501\",\"isSelected\":false,\"name\":\"航空\"},{\"id\":\"0502\",\"isSelected\":false,\"name\":\"铁路\"},{\"id\":\"0503\",\"isSelected\":false,\"name\":\"航运/船舶\"},{\"id\":\"0504\",\"isSelected\":false,\"name\":\"公共交通\"},{\"id\":\"0505\",\"isSelected\":false,\"name\":\"物流运输\"}]},{\"id\":\"0600\",\"isSelected\":false,\"name\":\"文化传媒\",\"right\":[{\"id\":\"0601\",\"isSelected\":false,\"name\":\"影视传媒\"},{\"id\":\"0602\",\"isSelected\":false,\"name\":\"作家\"},{\"id\":\"0603\",\"isSelected\":false,\"name\":\"公关\"},{\"id\":\"0604\",\"isSelected\":false,\"name\":\"艺术\"},{\"id\":\"0605\",\"isSelected\":false,\"name\":\"文化传播\"},{\"id\":\"0606\",\"isSelected\":false,\"name\":\"摄影\"},{\"id\":\"0607\",\"isSelected\":false,\"name\":\"设计\"},{\"id\":\"0608\",\"isSelected\":false,\"name\":\"创意\"}]},{\"id\":\"0700\",\"isSelected\":false,\"name\":\"娱乐事业\",\"right\":[{\"id\":\"0701\",\"isSelected\":false,\"name\":\"影视表演\"},{\"id\":\"0702\",\"isSelected\":false,\"name\":\"模特\"},{\"id\":\"0703\",\"isSelected\":false,\"name\":\"音乐\"},{\"id\":\"0704\",\"isSelected\":false,\"name\":\"运动体育\"}]},{\"id\":\"0800\",\"isSelected\":false,\"name\":\"公共事业\",\"right\":[{\"id\":\"0801\",\"isSelected\":false,\"name\":\"公务员\"},{\"id\":\"0802\",\"isSelected\":false,\"name\":\"行政\"},{\"id\":\"0803\",\"isSelected\":false,\"name\":\"医疗\"},{\"id\":\"0804\",\"isSelected\":false,\"name\":\"教育\"},{\"id\":\"0805\",\"isSelected\":false,\"name\":\"科研\"},{\"id\":\"0806\",\"isSelected\":false,\"name\":\"公益单位\"},{\"id\":\"0807\",\"isSelected\":false,\"name\":\"法律\"}]},{\"id\":\"0900\",\"isSelected\":false,\"name\":\"学生\",\"right\":[{\"id\":\"0901\",\"isSelected\":false,\"name\":\"中学生\"},{\"id\":\"0902\",\"isSelected\":false,\"name\":\"高中生\"},{\"id\":\"0903\",\"isSelected\":false,\"name\":\"大专生\"},{\"id\":\"0904\",\"isSelected\":false,\"name\":\"本科生\"},{\"id\":\"0905\",\"isSelected\":false,\"name\":\"研究生\"},{\"id\":\"0906\",\"isSelected\":false,\"name\":\"硕士\"},{\"id\":\"0907\",\"isSelected\":false,\"name\":\"博士\"},{\"id\":\"0908\",\"isSelected\":false,\"name\":\"博士后\"}]},{\"id\":\"9900\",\"isSelected\":false,\"name\":\"其他职业\",\"right\":[{\"id\":\"9901\",\"isSelected\":false,\"name\":\"其他职业\"}]}]}"
        /**
         * Same ids and nesting as datas, with the names written in a different script.
         */
        var datas_f: String ="{\"datas\":[{\"id\":\"0100\",\"isSelected\":false,\"name\":\"信息技術\",\"right\":[{\"id\":\"0101\",\"isSelected\":false,\"name\":\"互聯網\"},{\"id\":\"0102\",\"isSelected\":false,\"name\":\"通訊\"},{\"id\":\"0103\",\"isSelected\":false,\"name\":\"電子遊戲\"},{\"id\":\"0104\",\"isSelected\":false,\"name\":\"人工智能\"},{\"id\":\"0105\",\"isSelected\":false,\"name\":\"硬件開發\"},{\"id\":\"0106\",\"isSelected\":false,\"name\":\"網絡遊戲\"}]},{\"id\":\"0200\",\"isSelected\":false,\"name\":\"金融保險\",\"right\":[{\"id\":\"0201\",\"isSelected\":false,\"name\":\"稅務審計\"},{\"id\":\"0202\",\"isSelected\":false,\"name\":\"銀行\"},{\"id\":\"0203\",\"isSelected\":false,\"name\":\"互聯網金融\"},{\"id\":\"0204\",\"isSelected\":false,\"name\":\"投資\"},{\"id\":\"0205\",\"isSelected\":false,\"name\":\"律師\"},{\"id\":\"0206\",\"isSelected\":false,\"name\":\"理財顧問\"},{\"id\":\"0207\",\"isSelected\":false,\"name\":\"保險業務\"}]},{\"id\":\"0300\",\"isSelected\":false,\"name\":\"商業服務\",\"right\":[{\"id\":\"0301\",\"isSelected\":false,\"name\":\"餐飲\"},{\"id\":\"0302\",\"isSelected\":false,\"name\":\"零售業\"},{\"id\":\"0303\",\"isSelected\":false,\"name\":\"酒店\"},{\"id\":\"0304\",\"isSelected\":false,\"name\":\"美容保健\"},{\"id\":\"0305\",\"isSelected\":false,\"name\":\"安保、家政、維修\"},{\"id\":\"0306\",\"isSelected\":false,\"name\":\"運動健身\"},{\"id\":\"0307\",\"isSelected\":false,\"name\":\"咨詢\"},{\"id\":\"0308\",\"isSelected\":false,\"name\":\"房地產\"},{\"id\":\"0309\",\"isSelected\":false,\"name\":\"裝修業\"},{\"id\":\"0310\",\"isSelected\":false,\"name\":\"偵探\"}]},{\"id\":\"0400\",\"isSelected\":false,\"name\":\"工程制造\",\"right\":[{\"id\":\"0401\",\"isSelected\":false,\"name\":\"建築\"},{\"id\":\"0402\",\"isSelected\":false,\"name\":\"土木工程\"},{\"id\":\"0403\",\"isSelected\":false,\"name\":\"機械制造\"},{\"id\":\"0404\",\"isSelected\":false,\"name\":\"電子\"},{\"id\":\"0405\",\"isSelected\":false,\"name\":\"生物醫藥\"},{\"id\":\"0406\",\"isSelected\":false,\"name\":\"食品\"},{\"id\":\"0407\",\"isSelected\":false,\"name\":\"能源\"}]},{\"id\":\"0500\",\"isSelected\":false,\"name\":\"交通運輸\",\"right\":[{\"id\":\"0501\",\"isSelected\":false,\"name\":\"航空\"},{\"id\":\"0502\",\"isSelected\":false,\"name\":\"鐵路\"},{\"id\":\"0503\",\"isSelected\":false,\"name\":\"航運/船舶\"},{\"id\":\"0504\",\"isSelected\":false,\"name\":\"公共交通\"},{\"id\":\"0505\",\"isSelected\":false,\"name\":\"物流運輸\"}]},{\"id\":\"0600\",\"isSelected\":false,\"name\":\"文化傳媒\",\"right\":[{\"id\":\"0601\",\"isSelected\":false,\"name\":\"影視傳媒\"},{\"id\":\"0602\",\"isSelected\":false,\"name\":\"作家\"},{\"id\":\"0603\",\"isSelected\":false,\"name\":\"公關\"},{\"id\":\"0604\",\"isSelected\":false,\"name\":\"藝術\"},{\"id\":\"0605\",\"isSelected\":false,\"name\":\"文化傳播\"},{\"id\":\"0606\",\"isSelected\":false,\"name\":\"攝影\"},{\"id\":\"0607\",\"isSelected\":false,\"name\":\"設計\"},{\"id\":\"0608\",\"isSelected\":false,\"name\":\"創意\"}]},{\"id\":\"0700\",\"isSelected\":false,\"name\":\"娛樂事業\",\"right\":[{\"id\":\"0701\",\"isSelected\":false,\"name\":\"影視表演\"},{\"id\":\"0702\",\"isSelected\":false,\"name\":\"模特\"},{\"id\":\"0703\",\"isSelected\":false,\"name\":\"音樂\"},{\"id\":\"0704\",\"isSelected\":false,\"name\":\"運動體育\"}]},{\"id\":\"0800\",\"isSelected\":false,\"name\":\"公共事業\",\"right\":[{\"id\":\"0801\",\"isSelected\":false,\"name\":\"公務員\"},{\"id\":\"0802\",\"isSelected\":false,\"name\":\"行政\"},{\"id\":\"0803\",\"isSelected\":false,\"name\":\"醫療\"},{\"id\":\"0804\",\"isSelected\":false,\"name\":\"教育\"},{\"id\":\"0805\",\"isSelected\":false,\"name\":\"科研\"},{\"id\":\"0806\",\"isSelected\":false,\"name\":\"公益單位\"},{\"id\":\"0807\",\"isSelected\":false,\"name\":\"法律\"}]},{\"id\":\"0900\",\"isSelected\":false,\"name\":\"學生\",\"right\":[{\"id\":\"0901\",\"isSelected\":false,\"name\":\"中學生\"},{\"id\":\"0902\",\"isSelected\":false,\"name\":\"高中生\"},{\"id\":\"0903\",\"isSelected\":false,\"name\":\"大專生\"},{\"id\":\"0904\",\"isSelected\":false,\"name\":\"本科生\"},{\"id\":\"0905\",\"isSelected\":false,\"name\":\"研究生\"},{\"id\":\"0906\",\"isSelected\":false,\"name\":\"碩士\"},{\"id\":\"0907\",\"isSelected\":false,\"name\":\"博士\"},{\"id\":\"0908\",\"isSelected\":false,\"name\":\"博士後\"}]},{\"id\":\"9900\",\"isSelected\":false,\"name\":\"其他職業\",\"right\":[{\"id\":\"9901\",\"isSelected\":false,\"name\":\"其他職業\"}]}]}"
        /**
         * English list with the same ids and structure as datas. Because the ids match, an id
         * chosen under one language resolves to the matching name under the other.
         */
        var datas_e ="{\"datas\": [{\"id\": \"0100\",\"isSelected\": false,\"name\": \"InformationTechnology\",\"right\": [{\"id\": \"0101\",\"isSelected\": false,\"name\": \"Internet\"}, {\"id\": \"0102\",\"isSelected\": false,\"name\": \"Communications\"}, {\"id\": \"0103\",\"isSelected\": false,\"name\": \"Gaming\"}, {\"id\": \"0104\",\"isSelected\": false,\"name\": \"Artificial Intelligence\"}, {\"id\": \"0105\",\"isSelected\": false,\"name\": \"Computer Hardware/Hardware development\"}, {\"id\": \"0106\",\"isSelected\": false,\"name\": \"Online game\"}]}, {\"id\": \"0200\",\"isSelected\": false,\"name\": \"FinancialInsurance\",\"right\": [{\"id\": \"0201\",\"isSelected\": false,\"name\": \"Audit & Taxation\"}, {\"id\": \"0202\",\"isSelected\": false,\"name\": \"Banking\"}, {\"id\": \"0203\",\"isSelected\": false,\"name\": \"Internet Finance\"}, {\"id\": \"0204\",\"isSelected\": false,\"name\": \"Finance & Investment\"}, {\"id\": \"0205\",\"isSelected\": false,\"name\": \"Attorneys / Law firms\"}, {\"id\": \"0206\",\"isSelected\": false,\"name\": \"Financial Advisor\"}, {\"id\": \"0207\",\"isSelected\": false,\"name\": \"Insurance\"}]}, {\"id\": \"0300\",\"isSelected\": false,\"name\": \"BusinessServices\",\"right\": [{\"id\": \"0301\",\"isSelected\": false,\"name\": \"Food & Beverage\"}, {\"id\": \"0302\",\"isSelected\": false,\"name\": \"Retail Sales\"}, {\"id\": \"0303\",\"isSelected\": false,\"name\": \"Hotels, Motels & Tourism\"}, {\"id\": \"0304\",\"isSelected\": false,\"name\": \"Healthcare & Personal Care / Beauty\"}, {\"id\": \"0305\",\"isSelected\": false,\"name\": \"Security, Housekeeping & Maintenance\"}, {\"id\": \"0306\",\"isSelected\": false,\"name\": \"Fitness Service\"}, {\"id\": \"0307\",\"isSelected\": false,\"name\": \"Consulting\"}, {\"id\": \"0308\",\"isSelected\": false,\"name\": \"Real Estate\"}, {\"id\": \"0309\",\"isSelected\": false,\"name\": \"Home Decor\"}, {\"id\": \"0310\",\"isSelected\": false,\"name\": \"Private Detective / Private Investigator\"}]}, {\"id\": \"0400\",\"isSelected\": false,\"name\": \"Engineering&Manufacturing\",\"right\": [{\"id\": \"0401\",\"isSelected\": false,\"name\": \"Construction\"}, {\"id\": \"0402\",\"isSelected\": false,\"name\": \"Civil engineering\"}, {\"id\": \"0403\",\"isSelected\": false,\"name\": \"Machinery / Mechanical Manufacturing\"}, {\"id\": \"0404\",\"isSelected\": false,\"name\": \"Electronic & Electrical\"}, {\"id\": \"0405\",\"isSelected\": false,\"name\": \"Biomedical\"}, {\"id\": \"0406\",\"isSelected\": false,\"name\": \"Food Processing\"}, {\"id\": \"0407\",\"isSelected\": false,\"name\": \"Energy\"}]}, {\"id\": \"0500\",\"isSelected\": false,\"name\": \"Transportation\",\"right\": [{\"id\": \"0501\",\"isSelected\": false,\"name\": \"Airlines\"}, {\"id\": \"0502\",\"isSelected\": false,\"name\": \"Railroads\"}, {\"id\": \"0503\",\"isSelected\": false,\"name\": \"Cruise ships & lines / Logistics\"}, {\"id\": \"0504\",\"isSelected\": false,\"name\": \"Public Transportation\"}, {\"id\": \"0505\",\"isSelected\": false,\"name\": \"Logistics\"}]}, {\"id\": \"0600\",\"isSelected\": false,\"name\": \"CulturalMedia\",\"right\": [{\"id\": \"0601\",\"isSelected\": false,\"name\": \"Media Planning\"}, {\"id\": \"0602\",\"isSelected\": false,\"name\": \"Publishing - Author\"}, {\"id\": \"0603\",\"isSelected\": false,\"name\": \"Public Relations\"}, {\"id\": \"0604\",\"isSelected\": false,\"name\": \"Arts\"}, {\"id\": \"0605\",\"isSelected\": false,\"name\": \"Cross-cultural Communication/Intercultural Communication\"}, {\"id\": \"0606\",\"isSelected\": false,\"name\": \"Photography\"}, {\"id\": \"0607\",\"isSelected\": false,\"name\": \"Designs\"}, {\"id\": \"0608\",\"isSelected\": false,\"name\": \"Creative\"}]}, {\"id\": \"0700\",\"isSelected\": false,\"name\": \"Entertainment\",\"right\": [{\"id\": \"0701\",\"isSelected\": false,\"name\": \"Entertainment / Performing Arts\"}, {\"id\": \"0702\",\"isSelected\": false,\"name\": \"Models\"}, {\"id\": \"0703\",\"isSelected\": false,\"name\": \"Music Production\"}, {\"id\": \"0704\",\"isSelected\": false,\"name\": \"Sports\"}]}, {\"id\": \"0800\",\"isSelected\": false,\"name\": \"PublicService\",\"right\": [{\"id\": \"0801\",\"isSelected\": false,\"name\": \"Civil Servant\"}, {\"id\": \"0802\",\"isSelected\": false,\"name\": \"Administrative\"}, {\"id\": \"0803\",\"isSelected\": false,\"name\": \"Healthcare – Doctor/Diagnosis\"}, {\"id\": \"0804\",\"isSelected\": false,\"name\": \"Education\"}, {\"id\": \"0805\",\"isSelected\": false,\"name\": \"Research\"}, {\"id\": \"0806\",\"isSelected\": false,\"name\": \"Non-profits, Foundations & Philanthropists\"}, {\"id\": \"0807\",\"isSelected\": false,\"name\": \"Law/Legal Services\"}]}, {\"id\": \"0900\",\"isSelected\": false,\"name\": \"Student\",\"right\": [{\"id\": \"0901\",\"isSelected\": false,\"name\": \"Secondary Student\"}, {\"id\": \"0902\",\"isSelected\": false,\"name\": \"Higher Secondary Student\"}, {\"id\": \"0903\",\"isSelected\": false,\"name\": \"Pre-college Student\"}, {\"id\": \"0904\",\"isSelected\": false,\"name\": \"Undergraduate Student\"}, {\"id\": \"0905\",\"isSelected\": false,\"name\": \"Postgraduate Student\"}, {\"id\": \"0906\",\"isSelected\": false,\"name\": \"Master Degree\"}, {\"id\": \"0907\",\"isSelected\": false,\"name\": \"PhD / Doctor\"}, {\"id\": \"0908\",\"isSelected\": false,\"name\": \"Post Doctorate\"}]}, {\"id\": \"9900\",\"isSelected\": false,\"name\": \"Others\",\"right\": [{\"id\": \"9901\",\"isSelected\": false,\"name\": \"Others\"}]}]}"
        /**
         * Returns the name of the child entry whose id equals career, or "" when nothing matches.
         * For example, "0202" yields "Banking" when the language is not Chinese. The JSON is
         * parsed again on every call.
         */
        fun getJobNameById(career: String?): CharSequence {

            // Chinese locales read datas and every other locale reads datas_e. The same choice is
            // made in onCreate, so returned names match what the picker showed.
            val _datas = if (LanguageManager.isChinese()) JobSelectActivity.datas else datas_e
            val data = Gson().fromJson(_datas,Jobs::class.java)
            // Only the "right" lists are searched, so a top-level id such as "0100" never matches
            // and falls through to "". A null career also ends up there, because every embedded
            // child has a non-null id. The safe calls skip the search if parsing yields no object
            // or no datas list.
            data?.datas?.forEach {
                for (bean in it.right){
                    if(bean.id == career){
                        // The first matching child wins, and the loop exits at once. The ids are
                        // unique in each embedded list, so only one child can match.
                        return bean.name
                    }
                }
            }
            return ""
        }

    }


    // Builds the two lists and wires single selection on each. It then makes the confirm button
    // return the selected child.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // tvTitle, tvRight, rc_left and rc_right are synthetic views from activity_job. They are
        // touched only after super.onCreate, and the layout must already be in place by then.
        tvTitle.text = getString(R.string.Info_ChooseCareer)
        tvRight.text = toText(R.string.Common_Sure)
        rc_left.layoutManager = LinearLayoutManager(this)
        rc_right.layoutManager = LinearLayoutManager(this)
        // Picks the language list the same way getJobNameById does, so the returned name matches
        // what that lookup later gives for the same id.
        var _datas = if (LanguageManager.isChinese()) datas else datas_e
        // Parsed once per screen creation. The JobBean objects created here, including each
        // category's right list, are the same instances that both adapters show and mutate.
        val data = Gson().fromJson(_datas,Jobs::class.java)
        var left = data.datas
        // Left list: the top-level categories, drawn with left-side styling.
        val leftAdapter = MyAdapter(left,true)
        // The right list starts empty, so no child can be chosen until a category is tapped.
        val rightAdapter = MyAdapter(ArrayList(),false)
        // Tapping a category clears every category flag, marks the tapped one, then shows that
        // category's children on the right.
        leftAdapter.setOnItemClickListener { _, _, position ->
            leftAdapter.data.forEach {
                it.isSelected = false
            }
            var item = leftAdapter.data[position]
            item.isSelected = true
            leftAdapter.notifyDataSetChanged()
            // The right adapter now shows the category's own right list, with no copy made. Flags
            // set on these children stay on those objects after switching categories.
            rightAdapter.setNewData(item.right)
            // Clears any child flag left from an earlier visit to this category. Without this,
            // returning to a category would show its old pick, and confirm could return it without
            // a new tap.
            rightAdapter.data.forEach {
                it.isSelected = false
            }
            rightAdapter.notifyDataSetChanged()
        }
        // Single selection among the visible children: clear all, mark the tapped one, redraw.
        rightAdapter.setOnItemClickListener { _, _, position ->
            rightAdapter.data.forEach {
                it.isSelected = false
            }
            var item = rightAdapter.data[position]
            item.isSelected = true
            rightAdapter.notifyDataSetChanged()
        }

        rc_left.adapter = leftAdapter
        rc_right.adapter = rightAdapter
        // Confirm handler. The listener class is given 500, and the body runs in onPreventClick.
        tvRight.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // A null view is only reported through uploadNullPointerException. Execution then
                // goes on to read the selection as usual.
                if (v == null) {
                    uploadNullPointerException()
                }
                // Holds the selected child, if any. The click listeners keep at most one child
                // flagged, so this loop finds zero or one match.
                var result: JobBean? = null
                rightAdapter.data.forEach {
                    if (it.isSelected){
                        result = it
                    }
                }
                // No child is selected, either because no category has been tapped or because none
                // of its children has. The title string is shown as a toast and the screen stays
                // open.
                if (result == null){
                    showToast(getString(R.string.Info_ChooseCareer))
                }else{
                    // The caller receives extras "name" and "id" with RESULT_OK. For example,
                    // tapping category "0200" then child "0202" under English returns id "0202"
                    // and name "Banking".
                    val intent = Intent()
                    intent.putExtra("name",result!!.name)
                    intent.putExtra("id",result!!.id)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
    }






    // Supplies the activity_job layout, which holds the title, confirm button and both
    // RecyclerViews used in onCreate.
    override fun getLayoutId() = R.layout.activity_job

    // One adapter type serves both columns. isLeft picks the category-column styling, and both
    // columns bind the same item_job row.
    inner class MyAdapter(datas: List<JobBean>,var isLeft:Boolean) : BaseQuickAdapter<JobBean, BaseViewHolder>(R.layout.item_job, datas) {
        /**
         * Every colour is set again on each bind, because rows are recycled. Otherwise a row
         * reused after showing a selected item would keep its blue text or highlight.
         */
        override fun convert(helper: BaseViewHolder, item: JobBean) {
            // A selected row in either column gets blue text. Only the left column also changes
            // its background, to job_left_bg_select.
            if (item.isSelected){
                helper.setTextColor(com.zalrorel.winkchat.store2.R.id.tv, Color.parseColor("#0091FF"))
                if (isLeft){
                    helper.setBackgroundColor(com.zalrorel.winkchat.store2.R.id.tv,resources.getColor(R.color.job_left_bg_select))
                }
            }else {
                // An unselected left row goes back to grey #999999 text on the job_left_bg
                // background. This undoes both changes made in the selected branch.
                if (isLeft) {
                    helper.setTextColor(com.zalrorel.winkchat.store2.R.id.tv, Color.parseColor("#999999"))
                    helper.setBackgroundColor(com.zalrorel.winkchat.store2.R.id.tv,resources.getColor(R.color.job_left_bg))
                }else{
                    // An unselected right row only gets #666666 text back. Right rows never get a
                    // background set here, so none needs resetting.
                    helper.setTextColor(com.zalrorel.winkchat.store2.R.id.tv, Color.parseColor("#666666"))
                }
            }
            // The name is set last, after the colours, and it is the same for both columns and
            // both states.
            helper.setText(com.zalrorel.winkchat.store2.R.id.tv, item.name)
        }
    }
}
