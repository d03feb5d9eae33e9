package zalvofen.example;

/**
 * ds_in 레코드를 담는 예제 DataBean.
 */
public class ExampleBean {

    private String name ;

    public String getName()
    {
        return name ;
    }

    public void setName(String name)
    {
        this.name = name ;
    }
}
