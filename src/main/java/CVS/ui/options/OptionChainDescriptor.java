/*
 * Describes an option chain request as an owned list of contracts plus a load mode, built from one
 * contract, a list view, or a comma-separated locator string. On first request it expands those
 * contracts into option positions, using settled options as they are and otherwise creating one
 * position per known chain type, and caches that list. release frees both lists; the cached list
 * is built at most once per descriptor.
 */
package CVS.ui.options;

import CVS.quotes.ServerAPI;

import java.util.StringTokenizer;

public class OptionChainDescriptor extends CVS.LifecycleObject
{
  private CVS.collections.ObjectList descriptorList;
  private CVS.collections.ObjectList populatedList;
  private LoadMode loadMode;

  public OptionChainDescriptor(CVS.contract.Contract contract,
      LoadMode loadMode)
  {
    // Each constructor copies contracts into a list owned by this descriptor, so callers may
    // release their own list afterwards, as parse and empty do.
    descriptorList = new CVS.collections.ObjectList(1);
    descriptorList.add(contract);
    this.loadMode = loadMode;
  }

  public OptionChainDescriptor(CVS.contract.Contract contract)
  {
    this(contract, LoadMode.LOAD_DEFAULT);
  }

  public OptionChainDescriptor(
      CVS.collections.ObjectListView options, LoadMode loadMode)
  {
    descriptorList = new CVS.collections.ObjectList(options.size());
    descriptorList.addAll(options);
    this.loadMode = loadMode;
  }

  public OptionChainDescriptor(CVS.collections.ObjectListView options)
  {
    this(options, LoadMode.LOAD_DEFAULT);
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    if (populatedList != null)
      populatedList.release();
    descriptorList.release();
    super.release();
  }

  @Override
  public String toString()
  {
    // The builder is borrowed from a pool and recycled after its text is taken; on failure the
    // contracts appended so far are still returned.
    StringBuilder builder = CVS.util.StringBuilderPool.borrow();

    try {
      for (int i = 0; i < descriptorList.size(); i++) {
        if (i > 0)
          builder.append(", ");
        builder.append(((CVS.contract.Contract) descriptorList.get(i))
            .toString());
      }
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AO - the descriptor representation");
    }

    String result = builder.toString();

    CVS.util.StringBuilderPool.recycle(builder);
    return result;
  }

  /**
   * Splits on commas, trims each token and looks it up by code; returns null when there are no
   * tokens or when parsing throws, and the reason is reported.
   */
  public static OptionChainDescriptor parse(String locator)
  {
    try {
      CVS.contract.ContractFactory factory = CVS.contract.ContractFactory
          .getInstance();
      StringTokenizer tokenizer = new StringTokenizer(locator, ",");
      CVS.collections.ObjectList contracts = new CVS.collections.ObjectList(
          tokenizer.countTokens());

      while (tokenizer.hasMoreTokens())
        contracts.add(factory.findContract(tokenizer.nextToken().trim()));

      OptionChainDescriptor result = null;

      if (contracts.size() > 0)
        result = new OptionChainDescriptor(contracts.getView());
      contracts.release();
      return result;
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e,
          OptionChainDescriptor.class, "AO - parse the descriptor from "
              + locator);
    }
    return null;
  }

  /**
   * A descriptor with no contracts, whose populated list is therefore also empty.
   */
  public static OptionChainDescriptor empty()
  {
    CVS.collections.ObjectList list = new CVS.collections.ObjectList(0);
    OptionChainDescriptor result = new OptionChainDescriptor(
        list.getView());
    list.release();
    return result;
  }

  public CVS.collections.ObjectListView getDescriptorList()
  {
    return descriptorList.getView();
  }

  public LoadMode getLoadMode()
  {
    return loadMode;
  }

  private CVS.collections.ObjectList populateOptions(
      CVS.collections.ObjectListView options)
  {
    CVS.collections.ObjectList list = new CVS.collections.ObjectList(
        options.size());

    try {
      CVS.quotes.OptionChainCache chainCache = ServerAPI
          .getInstance().getContractsHandler().getPerpetualMapper();
      CVS.contract.ContractFactory factory = CVS.contract.ContractFactory
          .getInstance();

      for (int i = 0; i < options.size(); i++) {
        CVS.contract.Contract contract = (CVS.contract.Contract) options
            .get(i);

        // Resolvable contracts are normalized first; a null result means the entry is skipped.
        if (factory.canResolve(contract))
          contract = factory.normalize(contract);
        if (contract == null)
          continue;
        if (factory.isOption(contract)) {
          CVS.contract.ContractDetails details = factory
              .asOption(contract);

          // An option that already has a settlement is taken as is; one without it falls through
          // and is treated like an underlying.
          if (details.getSettlement() != null) {
            list.add(details);
            continue;
          }
        }
        CVS.collections.ObjectListView chainTypes = chainCache
            .getChainTypesFor(contract);
        // Contracts with no chain types in the cache contribute nothing.
        if (chainTypes == null)
          continue;

        CVS.quotes.OrderCodeEntry defaultChain = chainCache
            .getDefaultChain(contract.getInstrument());

        // The default chain's position is added before the other chain types, and indexOfEqual
        // keeps equal positions from being added twice.
        if (defaultChain != null) {
          CVS.contract.ContractDetails details = CVS.contract.UnderlyingResolver
              .createPosition(contract, defaultChain.getDetails(),
                  null, null, 0);

          if (details != null && list.indexOfEqual(details) < 0)
            list.add(details);
        }
        for (int j = 0; j < chainTypes.size(); j++) {
          CVS.contract.ContractDetails details = CVS.contract.UnderlyingResolver
              .createPosition(contract,
                  ((CVS.quotes.OrderCodeEntry) chainTypes
                      .get(j)).getDetails(), null, null, 0);

          if (details != null && list.indexOfEqual(details) < 0)
            list.add(details);
        }
      }
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(),
          "AO - populate options with all chain types");
    }
    // On an error the positions built so far are returned, and getPopulatedList caches that
    // partial list.
    return list;
  }

  public CVS.collections.ObjectListView getPopulatedList()
  {
    // Built lazily on first call and kept until release, so later changes to the cache are not
    // seen.
    if (populatedList == null)
      populatedList = populateOptions(descriptorList.getView());

    return populatedList.getView();
  }
}
