package com.altetra.util;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.altetra.logic.LoginLogic;
import com.altetra.logic.SettingLogic;
import com.altetra.logic.WebSettingLogic;
import com.altetra.model.Account;
import com.altetra.model.Setting;
import com.altetra.model.WebSetting;

/**
 * Categorya todos os setting do aplicativo e o metodo para deletar e salvar
 */
public class Configurations {

    // informacoes locais da aplicacao
    private Setting setting;
    // informacoes da web da aplicacao
    private WebSetting webSetting;
    // informacoes sobre a conta logado
    private Account account;

    // crudLogics
    private SettingLogic logic;
    private WebSettingLogic webLogic;
    private LoginLogic loginLogic;
    private ContentResolver contentResolver;

    // informacao basica
    public static Setting currentSetting = null;
    private Context context;

    /**
     * @param contentResolver
     * @param context
     */
    public Configurations(ContentResolver contentResolver, Context context) {
        this.contentResolver = contentResolver;
        this.context = context;
    }

    /**
     * Carrega todas as configuracoes
     */
    public void loadAllConfigurations() {
        // Order matters only for currentSetting: it is set in the first step, so the static
        // saveCurrent works once this has run.
        loadLocalSettings();
        loadWebSettings();
        loadLogin();
    }

    /**
     * Carrega as configuracoes locais
     * 
     * @return Setting
     */
    public Setting loadLocalSettings() {
        logic = new SettingLogic(contentResolver);
        setting = logic.getSetting();
        // Stores the same object as setting, so changes made through getSetting() are what
        // saveCurrent later saves.
        currentSetting = setting;

        return setting;
    }

    /**
     * Carrega as configuracoes da web
     * 
     * @return WebSetting
     */
    public WebSetting loadWebSettings() {

        webLogic = new WebSettingLogic(context);
        webLogic.load();
        webSetting = webLogic.getConfig();

        // webSetting is dereferenced here, so a null from getConfig() throws before anything is
        // returned.
        Log.d("DEBUG", "finish load webSettings with facebookID -> "
                + webSetting.getFacebookApiKey());

        return webSetting;
    }

    /**
     * Carrega o login
     * 
     * @return Account
     */
    public Account loadLogin() {
        loginLogic = new LoginLogic(contentResolver);
        account = loginLogic.getAccount();
        return account;
    }

    /**
     * Delete a conta
     */
    public void deleteLogin() {
        // loginLogic is created only in loadLogin; calling this first throws NullPointerException.
        loginLogic.delete();
        account = null;
    }

    /**
     * Salva as configuracoes locais
     */
    public void saveSetting() {
        // logic is created only in loadLocalSettings, which must run before this.
        logic.save(setting);
    }

    /**
     * @return the account
     */
    public Account getAccount() {
        return account;
    }

    /**
     * @return the setting
     */
    public Setting getSetting() {
        return setting;
    }

    /**
     * @return the webSetting
     */
    public WebSetting getWebSetting() {
        return webSetting;
    }

    /**
     * Este metodo permite que de qualquer contexto as configuracoes atuais
     * sejam salvas
     * 
     * @param contentResolver
     */
    public static void saveCurrent(ContentResolver contentResolver) {
        SettingLogic logic = new SettingLogic(contentResolver);
        // Saves whatever currentSetting holds, which is null until some loadLocalSettings call has
        // run.
        logic.save(currentSetting);
    }

}
