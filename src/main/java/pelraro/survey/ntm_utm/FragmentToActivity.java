/*
 * Declares one callback that receives a boolean value.
 */
package pelraro.survey.ntm_utm;

public interface FragmentToActivity
{
    void callback(boolean value);
}
