/*
 * Base activity for view-binding screens. onCreate(Bundle) reads the subclass's type argument by
 * reflection, calls that binding class's static inflate(LayoutInflater), places the root in a
 * vertical LinearLayout, and only then calls the subclass's onCreate(). initNavigation can later
 * insert a navigation view above the binding in that same container. bind keeps one Binder per
 * BindAction until it is replaced or the activity is destroyed.
 */
package io.channel.plugin.android.base.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dordavel.channel.plugin.android.activity.base.navigation.GlobalNavigation
import com.dordavel.channel.plugin.android.bind.BindAction
import com.dordavel.channel.plugin.android.bind.Binder
import java.lang.reflect.ParameterizedType

/**
 * A plug-in screen: inflates the binding named by its type argument, then calls onCreate(); false
 * closes the screen. Binders handed to it are unbound when it is destroyed.
 */
abstract class BaseActivity<B : ViewBinding> : Activity() {

    protected lateinit var binding: B
    private lateinit var container: LinearLayout
    private val binders = HashMap<BindAction, Binder>()

    abstract fun onCreate(): Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // genericSuperclass must be a ParameterizedType, so the concrete class has to extend
        // BaseActivity<SomeBinding> directly; a deeper subclass gets a plain Class here and the
        // cast throws ClassCastException.
        val bindingClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<*>
        @Suppress("UNCHECKED_CAST")
        binding = bindingClass.getMethod("inflate", LayoutInflater::class.java).invoke(null, layoutInflater) as B
        container = LinearLayout(this)
        container.orientation = LinearLayout.VERTICAL
        // A height of 0 with weight 1 gives the binding all the vertical space a navigation view
        // added above it leaves free.
        container.addView(binding.root, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(container)
        // Runs after setContentView so the subclass can use binding; returning false closes the
        // screen at once.
        if (!onCreate()) {
            finish()
        }
    }

    /**
     * container is lateinit, so this works only after onCreate(Bundle) has built it; index 0 puts
     * the navigation above the binding root.
     */
    fun initNavigation() = GlobalNavigation(this).also { container.addView(it.view, 0) }

    fun bind(action: BindAction, binder: Binder) {
        // put returns the binder previously held for the same action, and that binder is unbound,
        // so at most one binder per action stays live.
        binders.put(action, binder)?.unbind()
    }

    override fun onDestroy() {
        // Every remaining binder is unbound and the map emptied before the superclass's destroy
        // runs.
        binders.values.forEach { it.unbind() }
        binders.clear()
        super.onDestroy()
    }
}
