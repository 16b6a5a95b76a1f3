/*
 * Report category with an id and a name, ordered by the first byte of each name's encoding in the
 * platform default charset.
 */
package ren.ebang.model.system;

public class ReportSort implements Comparable<ReportSort>{
	private String id;
	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
    /**
     * Any exception, such as from a null or empty name, is caught, its message printed, and the
     * pair compares as 0. Example: "B" gives 66 and "A" gives 65, so B sorts after A.
     */
    @Override
    public int compareTo(ReportSort another){
        int num = 0;
        try {  
        	if(getAsc(getName().subSequence(0, 1).toString())>getAsc(another.getName().substring(0, 1))){  
                num = 1;  
            }else if(getAsc(getName().subSequence(0, 1).toString())<getAsc(another.getName().substring(0, 1))){  
                num = -1;  
            }else {  
                num = 0;  
            }  
        } catch (Exception e) {  
            System.out.println(e.getMessage());  
        }  
        return num;  
    }  
    /**
     * Java bytes are signed, so a character whose first encoded byte is 0x80 or above yields a
     * negative value and sorts before ASCII letters.
     */
    public static int getAsc(String st){ 
        return st.getBytes()[0]; 
  } 
}
