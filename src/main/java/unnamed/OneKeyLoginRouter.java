/*
 * Registers a singleton module, under two interfaces, that answers the three login calls by
 * forwarding each one to a dynamic proxy created when the app starts.
 */
package unnamed;

import com.bailongma.router.interfaces.annotation.RouterService;

import java.lang.reflect.Proxy;

@RouterService(
   interfaces = {UmLoginApi.class, ModuleService.class},
   singleton = true,
   priority = 2700
)
public class OneKeyLoginRouter extends BaseAppModule implements UmLoginApi {
    public UmLoginApi loginApi;

    public OneKeyLoginRouter() {
    }

    @Override
    public void getUMLoginMask(LoginCallback callback) {
        this.loginApi.getUMLoginMask(callback);
    }

    @Override
    public void getUMLoginToken(LoginCallback callback) {
        this.loginApi.getUMLoginToken(callback);
    }

    @Override
    public void isSupportUMLogin(LoginCallback callback) {
        this.loginApi.isSupportUMLogin(callback);
    }

    @Override
    public void onAppCreate(AppEvent event) {
        super.onAppCreate(event);
        // The proxy is created only here, so loginApi stays null and every forwarding method
        // throws NullPointerException if called before onAppCreate. super.onAppCreate runs first.
        this.loginApi = (UmLoginApi)Proxy.newProxyInstance(OneKeyLoginRouter.class.getClassLoader(), new Class[]{UmLoginApi.class}, new LoginProxyHandler("com.bailongma.onekeylogin.core.OneKeyLoginImpl"));
    }
}
