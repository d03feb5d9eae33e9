/*
 * Configures Spring MVC and starts a server. Controllers return the name of the XFrame5View bean,
 * and the view resolver maps that name to the bean that writes the reply. main registers this
 * class in a web application context, wraps the context in a DispatcherServlet mapped to "/", and
 * serves it from embedded Jetty bound to localhost.
 */
package zalvofen.example;

import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.view.BeanNameViewResolver;

import zalvofen.XFrame5View;

/**
 * 예제 웹 애플리케이션: localhost의 Jetty(-Dport=, 기본 8080)에서 DispatcherServlet으로
 * ExampleController를 띄운다.
 */
@Configuration
@EnableWebMvc
public class ExampleApp {

    /**
     * BeanNameViewResolver treats a returned view name as a bean name, so the view bean must be
     * registered under exactly XFRAME5_VIEW.
     */
    @Bean
    public BeanNameViewResolver viewResolver()
    {
        return new BeanNameViewResolver() ;
    }

    @Bean(name = XFrame5View.XFRAME5_VIEW)
    public XFrame5View xFrame5View()
    {
        return new XFrame5View() ;
    }

    @Bean
    public ExampleController exampleController()
    {
        return new ExampleController() ;
    }

    public static void main(String[] args) throws Exception
    {
        AnnotationConfigWebApplicationContext context = new AnnotationConfigWebApplicationContext() ;
        // The context is only registered here and not refreshed; DispatcherServlet configures and
        // refreshes it when the servlet initialises.
        context.register(ExampleApp.class) ;

        ServletContextHandler handler = new ServletContextHandler() ;
        handler.addServlet(new ServletHolder(new DispatcherServlet(context)), "/") ;

        // The port comes from the system property "port" (-Dport=9090 gives 9090);
        // Integer.getInteger falls back to 8080 when the property is absent or not a number.
        Server server = new Server(new InetSocketAddress("localhost", Integer.getInteger("port", 8080))) ;
        server.setHandler(handler) ;
        server.start() ;
        // join blocks the main thread until the server stops, which keeps the process alive.
        server.join() ;
    }
}
