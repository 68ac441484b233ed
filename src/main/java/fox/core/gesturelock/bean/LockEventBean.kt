/*
 * Carries a lock operation's result code and message, plus an initially empty gesturePswd and a
 * cancelListener flag that defaults to true.
 */
package fox.core.gesturelock.bean

class  LockEventBean(code: Int,msg:String) {

    /**
     * code 操作结果码
     * msg 操作result描述
     */
    var code:Int
    var gesturePswd:String? = ""
    var msg:String?
    var cancelListener:Boolean = true

    init {
        this.code = code
        this.msg = msg
    }

    override fun toString(): String {
        return "LockEventBean(code=$code, msg=$msg)"
    }

}
